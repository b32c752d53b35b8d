// Stand-in for the T store purchasing library. It answers the listener from the settings on the main thread,
// and answers unpaid: a purchase fails with an error. Only a test's own call to setPaid makes a
// purchase complete.
package com.feelingk.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import java.util.ArrayList;
import java.util.List;

public class IAPLib {
    public static final int IAP_ERROR_PURCHASE_FAILED = 1;

    public interface OnClientListener {
        Boolean onItemQueryComplete();
        void onItemPurchaseComplete();
        void onWholeQuery(ItemAuth[] qrSet);
        void onItemUseQuery(ItemUse qrItem);
        void onItemAuthInfo(ItemAuthInfo info);
        void onError(int errorCode, int retryType);
        void onDlgError();
        void onPurchaseDismiss();
        void onDlgPurchaseCancel();
        void onDlgAutoPurchaseInfoCancel();
        void onJoinDialogCancel();
    }

    private static IAPLibSetting sSetting;
    private static boolean sPaid = false;
    /** The app id and products asked for, in order. */
    public static final List<String> requested = new ArrayList<String>();

    /** Tests only: whether the next purchases are paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void init(Context context, IAPLibSetting setting) {
        sSetting = setting;
    }

    public static void requestPurchase(String productId) {
        final OnClientListener listener = sSetting.ClientListener;
        final boolean paid = sPaid;
        requested.add(sSetting.AppID + " " + productId);
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
            if (paid) {
                listener.onItemPurchaseComplete();
            } else {
                listener.onError(IAP_ERROR_PURCHASE_FAILED, 0);
            }
        }});
    }
}
