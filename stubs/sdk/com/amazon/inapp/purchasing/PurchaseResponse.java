// Stand-in for the Amazon Appstore purchasing SDK: the answer to a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

    private final String mRequestId;
    private final PurchaseRequestStatus mStatus;

    public PurchaseResponse(String requestId, PurchaseRequestStatus status) {
        mRequestId = requestId;
        mStatus = status;
    }

    public String getRequestId() { return mRequestId; }
    public PurchaseRequestStatus getPurchaseRequestStatus() { return mStatus; }
}
