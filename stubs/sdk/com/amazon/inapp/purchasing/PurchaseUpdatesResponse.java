// Stand-in for the Amazon Appstore purchasing SDK: the answer to a purchase updates request; the stand-in holds no receipts.
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse {
}
