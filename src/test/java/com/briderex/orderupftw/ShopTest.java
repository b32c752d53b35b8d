/*
 * Drives the shop dialog that displayDialog(1) opens, and the in-app purchase flow against the
 * billing object held by Host. A purchase runs in this order: the button click, then Host.store
 * answering the store screen, then one frame so the grant queued for the game loop reaches
 * ShadowOrderUpJNILib's token count and menu elements. buy wraps that sequence. BillingStandIn's
 * paid and fail-consume switches decide whether a purchase grants, grants nothing, or fails at
 * consume, and owned counts what billing still lists as bought.
 */
package com.briderex.orderupftw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.briderex.host.BillingStandIn;
import com.briderex.host.Host;
import com.briderex.host.ShadowOrderUpJNILib;
import com.fusepowered.fuseapi.FuseAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The shop dialog and Google Play purchases. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    OrderUpFTWActivity activity;
    Dialog shop;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Cleared so that each test sees only the events it records itself.
        FuseAPI.recorded.clear();
        activity = Host.start();
        OrderUpFTWActivity.displayDialog(1);
        Host.settle();
        // The shop is taken as the latest dialog once its display has settled, and the same object
        // is reused after it is closed and reopened.
        shop = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    Dialog shop() {
        return shop;
    }

    /** Taps a shop button, lets the store screen answer, and draws a frame for the queued grant. */
    void buy(int buttonId) throws Exception {
        shop().findViewById(buttonId).performClick();
        Host.settle();
        Host.store();
        Host.frames(1);
        Host.settle();
    }

    boolean processing() {
        return activity.findViewById(R.id.activity_progress_bar).getVisibility() == View.VISIBLE;
    }

    int owned() {
        // Counts the items in the INAPP_PURCHASE_ITEM_LIST of a version 3 getPurchases call;
        // consumed packs drop out of it and kept items stay.
        return Host.billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    @Test
    public void aPaidTokenPackAddsItsTokensAndRefreshesThem() throws Exception {
        assertTrue(shop().isShowing());
        BillingStandIn.setPaid(true);
        shop().findViewById(R.id.iap_buy_1).performClick();
        // The progress bar shows straight after the click, before the store answers.
        assertTrue(processing());
        Host.store();
        Host.frames(1);
        assertEquals(100, ShadowOrderUpJNILib.tokens);
        assertEquals("[refresh_tokens_button]", ShadowOrderUpJNILib.menuElements.toString());
        assertFalse(processing());
        // Token packs are consumed after the grant, so nothing stays owned.
        assertEquals(0, owned());
        assertEquals("[purchase com.briderex.orderupftw.purchase_tokens_100, event IAP {productID=com.briderex.orderupftw.purchase_tokens_100}]",
                FuseAPI.recorded.toString());
    }

    @Test
    public void eachPackGrantsItsTokens() throws Exception {
        BillingStandIn.setPaid(true);
        int[] buttons = { R.id.iap_buy_2, R.id.iap_buy_3, R.id.iap_buy_4, R.id.iap_buy_5, R.id.iap_buy_6 };
        int[] tokens = { 300, 1000, 3000, 10000, 30000 };
        for (int i = 0; i < buttons.length; i++) {
            // Tokens build up across the loop, so each pack is checked by the difference from
            // before it.
            int before = ShadowOrderUpJNILib.tokens;
            buy(buttons[i]);
            assertEquals(tokens[i], ShadowOrderUpJNILib.tokens - before);
        }
    }

    @Test
    public void removeAdsIsKeptDisablesAdsAndThenItsButton() throws Exception {
        BillingStandIn.setPaid(true);
        // Remove-ads is not consumed: it stays owned and grants no tokens.
        buy(R.id.iap_buy_0);
        assertTrue(ShadowOrderUpJNILib.adsDisabled);
        assertEquals(0, ShadowOrderUpJNILib.tokens);
        assertEquals(1, owned());
        assertFalse(processing());
        // The open dialog keeps the button enabled; it is only disabled once the shop is reopened.
        assertTrue(shop().findViewById(R.id.iap_buy_0).isEnabled());
        shop().findViewById(R.id.iap_cancel).performClick();
        assertFalse(shop().isShowing());
        OrderUpFTWActivity.displayDialog(1);
        Host.settle();
        assertTrue(shop().isShowing());
        assertFalse(shop().findViewById(R.id.iap_buy_0).isEnabled());
    }

    @Test
    public void anUnpaidPurchaseGrantsNothingAndEndsProcessing() throws Exception {
        // Without setPaid, the store answer carries no payment.
        buy(R.id.iap_buy_6);
        assertEquals(0, ShadowOrderUpJNILib.tokens);
        assertTrue(ShadowOrderUpJNILib.menuElements.isEmpty());
        assertTrue(FuseAPI.recorded.isEmpty());
        assertFalse(processing());
    }

    @Test
    public void aFailedConsumeShowsTheBillingError() throws Exception {
        BillingStandIn.setPaid(true);
        BillingStandIn.setFailConsume(true);
        buy(R.id.iap_buy_1);
        assertEquals(0, ShadowOrderUpJNILib.tokens);
        assertFalse(processing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Billing error: the purchase could not be completed.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void restoreConsumesOwnedPacksAndRestoresRemoveAds() throws Exception {
        BillingStandIn.setPaid(true);
        buy(R.id.iap_buy_0);
        // With consume failing, the 1000-token pack stays owned next to remove-ads, which makes
        // two items.
        BillingStandIn.setFailConsume(true);
        buy(R.id.iap_buy_3);
        assertEquals(2, owned());
        BillingStandIn.setFailConsume(false);
        // Resetting the token count and ad flag means what follows measures only what restore
        // grants.
        ShadowOrderUpJNILib.reset();
        shop().findViewById(R.id.iap_restore).performClick();
        Host.settle();
        Host.frames(1);
        assertTrue(ShadowOrderUpJNILib.adsDisabled);
        // Restore consumes the leftover pack for its 1000 tokens and keeps remove-ads, which
        // leaves one owned item.
        assertEquals(1000, ShadowOrderUpJNILib.tokens);
        assertEquals(1, owned());
        assertFalse(processing());
    }

    @Test
    public void theFreeCoinsButtonOpensTheFreeTokensMenu() {
        shop().findViewById(R.id.iap_get_free_coins).performClick();
        Host.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.free_tokens_menu_instance).getVisibility());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void pricesAreHiddenOutsideTheUnitedStates() {
        // Under the en-rGB locale, the price labels are hidden while keeping their space in the
        // layout.
        assertEquals(View.INVISIBLE, shop().findViewById(R.id.iap_price_0).getVisibility());
        assertEquals(View.INVISIBLE, shop().findViewById(R.id.iap_price_6).getVisibility());
    }

    @Test
    public void pricesShowInTheUnitedStates() {
        // Under the default locale, the prices are shown.
        assertEquals(View.VISIBLE, shop().findViewById(R.id.iap_price_3).getVisibility());
    }
}
