package com.briderex.orderupftw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.VerifiedPurchase;
import com.briderex.orderupftw.util.IabHelper;
import com.briderex.orderupftw.util.IabResult;
import com.briderex.orderupftw.util.Inventory;
import com.briderex.orderupftw.util.Purchase;
import com.briderex.orderupftw.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderUpIABManager implements OrderUpPurchaseManager
{
	private boolean mBillingSupported = false;

	private OrderUpFTWActivity mActivity = null;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 5150;
	
	private String TAG = "FTWIABManager";

	private String mIABData = "";

	// The helper object
	private IabHelper mHelper;

	private static OrderUpIABManager instance;
	
	// Pieces of the developer payload
	private static final String M = "M";
	private static final String B = "B";
	private static final String I = "I";
	
	private static final String base64EncodedPublicKey = null;
	
	// static method to create instance of OrderUpIABManager class
	public static OrderUpIABManager getInstance() 
	{
		synchronized (OrderUpIABManager.class) 
		{
			if (instance == null) 
				instance = new OrderUpIABManager();
			return instance;
		}
	}
	private OrderUpIABManager() 
	{	
		mSkuList.add("com.briderex.orderupftw.purchase_tokens_100");
		mSkuList.add("com.briderex.orderupftw.purchase_tokens_300");
		mSkuList.add("com.briderex.orderupftw.purchase_tokens_1000");
		mSkuList.add("com.briderex.orderupftw.purchase_tokens_3000");
		mSkuList.add("com.briderex.orderupftw.purchase_tokens_10000");
		mSkuList.add("com.briderex.orderupftw.purchase_tokens_30000");
		mSkuList.add("com.briderex.orderupftw.removeads");
		
		mSkus = new HashMap<String,SkuDetails>();
	}
	@Override
	public void initializeBilling(Activity activity) 
	{
		mActivity = (OrderUpFTWActivity) activity;
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		// enable debug logging (for a production application,
		// you should set this to false).

		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener will
		// be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) 
				{
					Log.d(TAG,"Failed to initiale Billing.");
					return;
				}
				Log.d(TAG, "Setup successful. Querying inventory.");						
			}
		});
	}
	@Override
	public void onDestroy() 
	{
		if (mHelper != null) 
		{
			mHelper.dispose();
			mHelper = null;
		}
	}
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Pass on the activity result to the helper for handling
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return true;
		}
		return false;
	}
	@Override
	public void onClickRestore() 
	{
		mActivity.setProcessingRequestPurchase(true);
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() 
			{
				// Get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");						
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}
	@Override
	public void onStart() 
	{
	}
	@Override
	public void onStop() 
	{
	}

	boolean verifyDeveloperPayload(Purchase p) 
	{
		return true;
	}
	@Override
	public void prepareIAPDialog(Context context, Dialog dialog) 
	{
		OrderUpPurchaseCommon.getInstance().prepareIAPDialog(context,  dialog);
	}
	@Override
	public Dialog createIAPDialog(Context context) {
		return OrderUpPurchaseCommon.getInstance().createIAPDialog(context);
	}
	void complain(String message) 
	{
		Log.e(TAG, "**** Billing Error: " + message);
		alert(message);
	}
	
	void alert(String message) 
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.i(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;
				
			if (result.isFailure() || !verifyDeveloperPayload(purchase)) 
			{
				if (result.isFailure())
				{
					Log.d(TAG,"Error: Purchase was a failure\n");
				}
				else
				{
					Log.d(TAG,"Error: Payload didn't match\n");
				}
				OrderUpFTWActivity.processingQueue.add(new ProcessingInterface() {
					public void process()
					{
						mActivity.setProcessingRequestPurchase(false);
					}
				});				
				return;
			}
			Log.d(TAG, "Purchase successful.");
			
			String sku = purchase.getSku();
            final VerifiedPurchase verifiedPurchase = new VerifiedPurchase("PURCHASED", 
            															   "", 
            															   sku, 
            															   "", 
            															   purchase.getPurchaseTime(), 
            															   purchase.getDeveloperPayload());
            FuseAPI.registerInAppPurchase(verifiedPurchase);
                
			if (!isConsumable(purchase.getSku())) 
			{
				OrderUpFTWActivity.processingQueue.add(new ProcessingInterface() {
					public void process()
					{
						OrderUpJNILib.disableAds();
						
						// Update interface back to playing state
						mActivity.setProcessingRequestPurchase(false);
					}
				});
			} 
			else
			{
				mActivity.setProcessingRequestPurchase(false);
				
				// Consume it so the same item can be bought again
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};
	/** Whether the item is consumed after purchase (everything except ad removal). */
	private boolean isConsumable(String sku) 
	{
		return !sku.equals("com.briderex.orderupftw.removeads");
	}
	
	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) 
				return;

			if (result.isSuccess()) 
			{
				// successfully consumed, so grant the tokens of the item
				Log.d(TAG, "Consumption of " + purchase.getSku() + " successful. Provisioning.");

				final String sku = purchase.getSku();
				final int tokenAmount;

				if (sku.compareToIgnoreCase("com.briderex.orderupftw.purchase_tokens_100") == 0) 
				{
					tokenAmount = 100;
				}
				else if (sku.compareToIgnoreCase("com.briderex.orderupftw.purchase_tokens_300") == 0) 
				{
					tokenAmount = 300;
				}
				else if (sku.compareToIgnoreCase("com.briderex.orderupftw.purchase_tokens_1000") == 0) 
				{
					tokenAmount = 1000;
				}
				else if (sku.compareToIgnoreCase("com.briderex.orderupftw.purchase_tokens_3000") == 0) 
				{
					tokenAmount = 3000;
				}
				else if (sku.compareToIgnoreCase("com.briderex.orderupftw.purchase_tokens_10000") == 0) 
				{
					tokenAmount = 10000;
				}
				else if (sku.compareToIgnoreCase("com.briderex.orderupftw.purchase_tokens_30000") == 0) 
				{
					tokenAmount = 30000;
				}						
				else 
				{
					tokenAmount = 0;
				}
				System.out.println("AL-> onPurchaseStateChange() PURCHASED: " + sku);
				
				String [] keys = new String[]{"productID"};
				String [] values = new String[]{sku};
				OrderUpFTWActivity.sActivity.postAnalytics("IAP", keys,values);
				OrderUpFTWActivity.processingQueue.add(new ProcessingInterface() {
					public void process()
					{
						// token amount as input
						// distribute tokens to user
						OrderUpJNILib.addTokens(tokenAmount);

						// Post interface menu button
						OrderUpJNILib.selectMenuElement("refresh_tokens_button");
						
						// Update interface back to playing state
						mActivity.setProcessingRequestPurchase(false);
					}
				});
			}
			else 
			{
				// handle error
				OrderUpFTWActivity.processingQueue.add(new ProcessingInterface() {
					public void process()
					{
						// Update interface back to playing state
						mActivity.setProcessingRequestPurchase(false);
						
						// Display Billing error dialog to hopefully help user figure out the reason
						mActivity.displayDialog(2);
					}
				});
			}

			Log.d(TAG, "End consumption flow.");
		}
	};

	private void makePurchase(String sku) 
	{
		System.out.println("makePurchase : " + sku);
		String payload = M + I + I + I + I + I + B + M;

		mHelper.launchPurchaseFlow(mActivity, sku,RC_REQUEST,mPurchaseFinishedListener,payload);
	}
	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) 
			{
				return;
			}
			Log.d(TAG, "Query inventory was successful.");

			int count = mSkuList.size();
			for (int i =0; i< count; i++)
			{
				String sku = mSkuList.get(i);
				SkuDetails skuDetails = inventory.getSkuDetails(sku);
				if (skuDetails == null)
				{
					Log.d(TAG,"failed to find item " + sku);
				}
				else
				{
					Log.d(TAG, "Found item " + sku);
				}

				mSkus.put(sku, skuDetails);

				// Do we own this item?
				Purchase updateSku = inventory.getPurchase(sku);

				if (updateSku != null && verifyDeveloperPayload(updateSku)) 
				{
					Log.d(TAG, "We have " + sku);

					if (!isConsumable(sku)) 
					{
						// Non-consumable items are saved in game state and need to be init now
						// Update interface back to playing state
						OrderUpJNILib.disableAds();
						mActivity.setProcessingRequestPurchase(false);
					}
					else
					{
						// Consume owned items so the same item can be bought again later.
						// When we do, our callback will be called.  this will also restore the consumable purchase
						mHelper.consumeAsync(updateSku,mConsumeFinishedListener);
					}
				}
			}
			mActivity.setProcessingRequestPurchase(false);
		}
	};

	ArrayList<String> mSkuList = new ArrayList<String>();
	HashMap<String, SkuDetails> mSkus;
	
	@Override
	public void onClickBuy(int id) 
	{
		mActivity.setProcessingRequestPurchase(true);

		switch (id) 
		{
			case R.id.iap_get_free_coins:
				OrderUpFTWActivity.sActivity.displayFreeTokensMenu();
				break;
			case R.id.iap_buy_1:
				makePurchase("com.briderex.orderupftw.purchase_tokens_100");
				break;
			case R.id.iap_buy_2:
				makePurchase("com.briderex.orderupftw.purchase_tokens_300");
				break;
			case R.id.iap_buy_3:
				makePurchase("com.briderex.orderupftw.purchase_tokens_1000");
				break;
			case R.id.iap_buy_4:
				makePurchase("com.briderex.orderupftw.purchase_tokens_3000");
				break;
			case R.id.iap_buy_5:
				makePurchase("com.briderex.orderupftw.purchase_tokens_10000");
				break;
			case R.id.iap_buy_6:
				makePurchase("com.briderex.orderupftw.purchase_tokens_30000");
				break;
			case R.id.iap_buy_0:
				makePurchase("com.briderex.orderupftw.removeads");
				break;
		}
	}
	@Override
	public void onClickConfirm() 
	{
	}
}
