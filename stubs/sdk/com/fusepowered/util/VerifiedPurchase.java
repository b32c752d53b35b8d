// Stand-in for Fuse analytics: a purchase as it is registered.
package com.fusepowered.util;

public class VerifiedPurchase {
    private final String mProductId;

    public VerifiedPurchase(String purchaseState, String purchaseToken, String productId, String orderId,
            long purchaseTime, String developerPayload) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }
}
