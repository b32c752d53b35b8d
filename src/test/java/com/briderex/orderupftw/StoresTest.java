/*
 * Checks the Amazon Appstore and T store purchase managers against each store library's test
 * class. The orderup.store property picks the store before Host builds the activity, and a tap
 * goes through the manager's onClickBuy. Host then settles background tasks and the main looper
 * and draws one frame. A paid answer must add the pack's tokens and send refresh_tokens_button to
 * the engine. Unpaid answers, unknown request ids and buttons without a product must grant
 * nothing.
 */
package com.briderex.orderupftw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.briderex.host.Host;
import com.briderex.host.ShadowOrderUpJNILib;
import com.feelingk.iap.IAPLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Amazon Appstore and T store purchases. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    OrderUpFTWActivity activity;

    void start(String store) throws Exception {
        // Must be set before Host.start, because the activity picks its purchase manager when it
        // is built.
        System.setProperty("orderup.store", store);
        Host.setUp();
        // Cleared so that each test counts only its own requests.
        PurchasingManager.requested.clear();
        IAPLib.requested.clear();
        activity = Host.start();
    }

    @After
    public void tearDown() {
        // Resets the paid flags and the property so the next test starts unpaid on the default
        // store.
        PurchasingManager.setPaid(false);
        IAPLib.setPaid(false);
        System.clearProperty("orderup.store");
        Host.stop();
    }

    void tap(int buttonId) {
        activity.mPurchaseManager.onClickBuy(buttonId);
        Host.settle();
        // One frame so that work queued for the engine's thread runs before the checks.
        Host.frames(1);
    }

    @Test
    public void amazonPaidTokenPackAddsItsTokens() throws Exception {
        start("amazon");
        assertTrue(activity.mPurchaseManager instanceof OrderUpAmazonIAPManager);
        assertTrue(OrderUpFTWActivity.isAmazonBuild());
        PurchasingManager.setPaid(true);
        tap(R.id.iap_buy_2);
        // The third buy button asks for the 300-token pack under the package's product name.
        assertEquals("[com.briderex.orderupftw.purchase_tokens_300]", PurchasingManager.requested.toString());
        assertEquals(300, ShadowOrderUpJNILib.tokens);
        assertEquals("[refresh_tokens_button]", ShadowOrderUpJNILib.menuElements.toString());
        // The first buy button, when paid, turns ads off.
        tap(R.id.iap_buy_0);
        assertTrue(ShadowOrderUpJNILib.adsDisabled);
    }

    @Test
    public void amazonGrantsNothingUnpaidForAnUnknownRequestOrForAButtonWithoutAProduct() throws Exception {
        start("amazon");
        tap(R.id.iap_buy_1);
        // Unpaid, the request is still sent exactly once.
        assertEquals(1, PurchasingManager.requested.size());
        // A successful answer to a request id the manager never sent must grant nothing.
        OrderUpAmazonIAPManager.getInstance().onPurchaseResponse(
                new PurchaseResponse("unknown", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL));
        // This button has no product, so no further request is made.
        tap(R.id.iap_get_free_coins);
        assertEquals(1, PurchasingManager.requested.size());
        assertEquals(0, ShadowOrderUpJNILib.tokens);
        assertTrue(ShadowOrderUpJNILib.menuElements.isEmpty());
    }

    @Test
    public void tstorePaidTokenPackAddsItsTokens() throws Exception {
        start("tstore");
        IAPLib.setPaid(true);
        tap(R.id.iap_buy_3);
        // T store requests carry the app id string ahead of the product name, and the fourth buy
        // button asks for the 1000-token pack.
        assertEquals("[YOUR_TSTORE_FREEMIUM_APP_ID com.briderex.orderupftw.purchase_tokens_1000]", IAPLib.requested.toString());
        assertEquals(1000, ShadowOrderUpJNILib.tokens);
        assertEquals("[refresh_tokens_button]", ShadowOrderUpJNILib.menuElements.toString());
    }

    @Test
    public void tstoreGrantsNothingUnpaidOrForAButtonWithoutAProduct() throws Exception {
        start("tstore");
        assertTrue(activity.mPurchaseManager instanceof OrderUpTstoreIAPManager);
        tap(R.id.iap_buy_5);
        tap(R.id.iap_restore);
        // Only iap_buy_5 reached the store; iap_restore asked for nothing.
        assertEquals(1, IAPLib.requested.size());
        assertEquals(0, ShadowOrderUpJNILib.tokens);
        assertTrue(ShadowOrderUpJNILib.menuElements.isEmpty());
    }
}
