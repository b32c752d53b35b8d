// Stand-in for the Amazon Appstore purchasing SDK. It answers the registered observer on the main thread, and
// answers unpaid: a purchase fails and there are no receipts. Only a test's own call to setPaid
// makes a purchase succeed.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PurchasingManager {
    private static BasePurchasingObserver sObserver;
    private static boolean sPaid = false;
    private static int sNextRequestId = 1;
    /** The products asked for, in order. */
    public static final List<String> requested = new ArrayList<String>();

    /** Tests only: whether the next purchases are paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void registerObserver(final BasePurchasingObserver observer) {
        sObserver = observer;
        answer(new Runnable() { public void run() { observer.onSdkAvailable(true); } });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = "user-" + sNextRequestId++;
        answer(new Runnable() { public void run() {
            sObserver.onGetUserIdResponse(new GetUserIdResponse(requestId,
                    GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "standin-user"));
        }});
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = "purchase-" + sNextRequestId++;
        final boolean paid = sPaid;
        requested.add(sku);
        answer(new Runnable() { public void run() {
            sObserver.onPurchaseResponse(new PurchaseResponse(requestId, paid
                    ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED));
        }});
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = "updates-" + sNextRequestId++;
        answer(new Runnable() { public void run() {
            sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse());
        }});
        return requestId;
    }
}
