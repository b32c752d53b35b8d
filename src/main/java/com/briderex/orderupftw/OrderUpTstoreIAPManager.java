package com.briderex.orderupftw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import java.util.Hashtable;

/**
 * T store purchase backend. Dialog building and refreshing are delegated to OrderUpPurchaseCommon.
 */
public class OrderUpTstoreIAPManager implements OrderUpPurchaseManager {

    private OrderUpTstoreIAPManager() {

    }

    private static OrderUpTstoreIAPManager instance;

    /**
     * Lazy singleton; the class lock keeps concurrent first calls from creating two instances.
     */
    public static OrderUpTstoreIAPManager getInstance() {
        synchronized (OrderUpTstoreIAPManager.class) {
            if (null == instance)
                instance = new OrderUpTstoreIAPManager();

            return instance;
        }
    }

    private boolean mRegistered = false;

    private OrderUpFTWActivity mActivity = null;

    String IAPAppID = "YOUR_TSTORE_APP_ID";
    String IAPAppIDFreemium = "YOUR_TSTORE_FREEMIUM_APP_ID";
    String PID      =  "com.briderex.orderup";
    String BP_IP    = null;
    int BP_Port     = 0;
    String pName	= null;
    String pTid    	= null;
    String pBpinfo	= null;

    @Override
    public void onStart() {
    }


    @Override
    public void onStop() {
    }

    @Override
    public void onClickConfirm() {
    }

    // Billing specific
    String mProductId;
    /**
     * Read by the purchase-complete callback and its queued task, so it must be set before a
     * purchase completes.
     */
    public String mGPProductId;

    private IAPLib.OnClientListener mClientListener;

    /** This build is the freemium one. */
    private String getAppId() {
        return IAPAppIDFreemium;
    }

    @Override
    public void initializeBilling(Activity activity) {

        mActivity = (OrderUpFTWActivity)activity;

        // This local hides the field of the same name. The listener reaches the library only
        // through mLibSetting.ClientListener.
        IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener()
        {
            /** Called when the item query is complete.
             *
             * @return true if sucessfully processed
             */

            @Override
            public Boolean onItemQueryComplete()
            {
                return true;
            }
            /** Called when the item purchase is complete. */
            @Override
            public void onItemPurchaseComplete()
            {
                Log.i("OrderUp", "onItemPurchaseComplete for product ID: "+mGPProductId);

                // Purchase handling is deferred to OrderUpFTWActivity.processingQueue instead of
                // running inside the library callback. The task reads mGPProductId when it runs,
                // not when it is queued, so a later change shows in its log.
                OrderUpFTWActivity.processingQueue.add(new ProcessingInterface() {
                    @Override
                    public void process() {
                        Log.i("OrderUp", "Before purchase : " + mGPProductId);
                        OrderUpPurchaseCommon.grantProduct(mGPProductId);

                        Log.i("OrderUp", "After purchase : " + mGPProductId);
                    }
                });
            }
            /**
             * Called when all item queries are complete
             *
             * @param qrSet The array of all item query results
             *
             */
            @Override
            public void onWholeQuery(ItemAuth[] qrSet)
            {
                String strOut = "";
                // A null qrSet throws NullPointerException here; an empty array leaves strOut
                // empty.
                int nLen = qrSet.length;
                for(int i=0;i<nLen;i++){
                    strOut += qrSet[i].pId+" : "+qrSet[i].pName+"\n";
                }
            }
            /**
             * Called when the 'Auto purchase item' query is complete.
             *
             * @param qrItem The queried item
             *
             */
            @Override
            public void onItemUseQuery(ItemUse qrItem)
            {
                String strOut = "";
                strOut += qrItem.pId+" : "+qrItem.pName+" : "+qrItem.pCount;
            }
            /**
             * Called when the authorization check is complete.
             *
             * @param info SK Planet Authentication information
             *
             */
            @Override
            public void onItemAuthInfo(ItemAuthInfo info)
            {
                String strOut = "";
                strOut += PID+" : "+info.pCount+" : "+new String(info.pExpireDate);
                // Only the presence of the token is logged, never its value.
                if (null != info.pToken)
                    Log.i("Sample",  "Auth token received");
            }
            /**
             * Called when an error has occurred.
             *
             * @param errorCode The classification of error that has occurred
             *
             */
            @Override
            public void onError(int errorCode, int retryType)
            {
                // Every error code reaches the default branch and returns; retryType is not read.
                switch(errorCode)
                {
                    default:
                        return;
                }
            }
            /**
             * Called when dialog error is occurred.
             *
             */
            @Override
            public void onDlgError()
            {}
            /**
             * Called when the purchase dismiss dialog is created.
             *
             */
            @Override
            public void onPurchaseDismiss()
            {}
            /**
             * Called when the purchase process is cancelled by user.
             *
             */
            @Override
            public void onDlgPurchaseCancel()
            {}
            /**
             * Called when the auto purchase join information cancel dialog is created.
             *
             */
            @Override
            public void onDlgAutoPurchaseInfoCancel()
            {}
            /**
             * Called when the T Store join dialog is cancelled by user.
             *
             */
            @Override
            public void onJoinDialogCancel()
            {}
        };

        // The settings object is local to this method. BP_IP and BP_Port are null and 0 unless
        // they are assigned before this call.
        IAPLibSetting mLibSetting = new IAPLibSetting();
        /**The ID of the application for which IAP will be processing.*/
        mLibSetting.AppID 		  = getAppId();
        /**The host name of the billing server to which IAP will be connecting.*/
        mLibSetting.BP_IP         =  BP_IP;
        /**The port to which IAP will be connecting.*/
        mLibSetting.BP_Port 	  =  BP_Port;

        /**IAPLib Client listener and Interface in which the developer must implement*/
        mLibSetting.ClientListener = mClientListener;
        IAPLib.init(activity, mLibSetting);
    }


    /**
     * Hashtable synchronizes each call. Every buy click empties it, so no earlier request entry
     * survives a new purchase.
     */
    private Hashtable<String,String> purchaseRequests = new Hashtable<String, String>();

    @Override
    public void prepareIAPDialog(Context context, Dialog dialog) {
        OrderUpPurchaseCommon.getInstance().prepareIAPDialog(context, dialog);
    }

    @Override
    public Dialog createIAPDialog(Context context) {
        return OrderUpPurchaseCommon.getInstance().createIAPDialog(context);
    }

    @Override
    public void onClickBuy(int id) {
        makePurchase(id);
    }

    private void makePurchase(int id)
    {
        purchaseRequests.clear();
        String sku = OrderUpPurchaseCommon.productForButton(id);
        if (sku != null)
        {
            mGPProductId = sku;
            IAPLib.requestPurchase(sku);
        }
    }

    @Override
    public void onClickRestore() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, so this backend claims no activity result.
        return false;
    }
}
