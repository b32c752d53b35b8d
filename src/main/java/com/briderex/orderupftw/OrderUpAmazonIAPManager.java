/*
 * Connects the game's purchase-manager interface to the Amazon in-app purchasing SDK through one
 * shared observer that the SDK calls back. A purchase starts in makePurchase, which stores the
 * request id returned by PurchasingManager against its SKU in purchaseRequests. onPurchaseResponse
 * looks that id up and, on success, queues a product grant on the activity's processing queue.
 * getInstance needs OrderUpFTWActivity.sActivity set first, and onStart must register the observer
 * before callbacks arrive. Dialog work is handed to OrderUpPurchaseCommon.
 */
package com.briderex.orderupftw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Hashtable;

public class OrderUpAmazonIAPManager extends BasePurchasingObserver implements OrderUpPurchaseManager
{
	private static OrderUpAmazonIAPManager instance;
	private boolean mRegistered = false;
	/**
	 * Maps the SDK request id to the SKU asked for; Hashtable's synchronized methods cover SDK
	 * callbacks and button clicks touching it from different threads.
	 */
	private Hashtable<String,String> purchaseRequests;

	/**
	 * Throws IllegalArgumentException when the activity is not yet set, so getInstance must be
	 * called after OrderUpFTWActivity.sActivity is assigned.
	 */
	private OrderUpAmazonIAPManager()
	{
		super(OrderUpFTWActivity.sActivity);
		if (OrderUpFTWActivity.sActivity == null)
		{
			throw new IllegalArgumentException("OrderUpActivity.sActivity is null");
		}
		purchaseRequests = new Hashtable<String,String>();
	}

	// static method to create instance of OrderUpAmazonIAPManager class
	public static OrderUpAmazonIAPManager getInstance() 
	{
		// Locking on the class keeps concurrent first calls from building two observers.
		synchronized (OrderUpAmazonIAPManager.class) 
		{
			if (instance == null) 
				instance = new OrderUpAmazonIAPManager();
			return instance;
		}
	}
	public void onSdkAvailable(boolean isSandboxMode) 
	{
		System.out.println("onSdkAvailable recieved: Response -" + isSandboxMode);
		// Once the SDK is ready, the user id is requested; onGetUserIdResponse only logs the
		// result.
		PurchasingManager.initiateGetUserIdRequest();
	}
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) 
	{
		System.out.println("onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		System.out.println("RequestId:" + getUserIdResponse.getRequestId());
		System.out.println("IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
	}
	public void onItemDataResponse(ItemDataResponse itemDataResponse) 
	{
	}
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) 
	{
		// Any status other than SUCCESSFUL is dropped with no grant and no log.
		if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
		{
			String skuPurchased = purchaseRequests.get(purchaseResponse.getRequestId());
			if (skuPurchased != null)
			{
				// Removing the id first means a repeated response for the same request finds
				// nothing and grants nothing.
				purchaseRequests.remove(purchaseResponse.getRequestId());
				// The grant runs later, when the activity drains processingQueue, not inside this
				// SDK callback.
				OrderUpFTWActivity.processingQueue.add(new ProcessingInterface() {
					public void process()
					{
						OrderUpPurchaseCommon.grantProduct(skuPurchased);
					}
				});
			}
			else
			{
				System.out.println("Purchase with requestId " + purchaseResponse.getRequestId() + "not found!");
			}
		}
	}
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) 
	{
	}	
	
	public void onStart() 
	{
		// The flag keeps repeated onStart calls from registering the observer more than once.
		if (!mRegistered)
		{
			mRegistered = true;
			PurchasingManager.registerObserver(this);
		}
	} 	              
	public void onStop() 
	{
	}
	
	//=======================================================
	// OrderUpPurchaseManager interface
	//=======================================================
	@Override
	public void initializeBilling(Activity activity)
	{
		// NOTE: Purchase observer already initialized in constructor so this does nothing
	}
	@Override
	public void prepareIAPDialog(Context context, Dialog dialog) 
	{
		OrderUpPurchaseCommon.getInstance().prepareIAPDialog(context,  dialog);
	}
	@Override
	public Dialog createIAPDialog(Context context) 
	{
		return OrderUpPurchaseCommon.getInstance().createIAPDialog(context);
	}
	@Override
	public void onClickBuy(int id) 
	{
		makePurchase(id);
	}
	@Override
	public void onClickRestore() 
	{
		// Asks for purchase updates starting from the beginning of the user's history.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}
	@Override
	public void onClickConfirm() 
	{
	}
	private void makePurchase(int id)
	{
		// Clearing first means only the latest request is tracked; a late response for an earlier
		// request logs "not found" and grants nothing.
		purchaseRequests.clear();
		// A null SKU means the button has no product, and no request is sent.
		String sku = OrderUpPurchaseCommon.productForButton(id);
		if (sku != null)
		{
			String requestId = PurchasingManager.initiatePurchaseRequest(sku);
			purchaseRequests.put(requestId, sku);
		}
	}
	@Override
	public void onDestroy() 
	{
	}
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Always false, so the caller treats activity results as unhandled here.
		return false;
	}
}
