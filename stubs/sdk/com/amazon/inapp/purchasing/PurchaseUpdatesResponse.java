// Stand-in for the Amazon Appstore purchasing SDK: the answer to a purchase updates request; the stand-in holds no receipts.
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse {
    private final String mRequestId;

    public PurchaseUpdatesResponse(String requestId) {
        mRequestId = requestId;
    }

    public String getRequestId() { return mRequestId; }
}
