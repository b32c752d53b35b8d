package com.briderex.orderupftw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Locale;

/**
 * Builds and refreshes the in-app purchase dialog shared by the store backends. It holds no state
 * of its own, so one instance serves every caller.
 */
public class OrderUpPurchaseCommon {

    private OrderUpPurchaseCommon() {

    }

    private static OrderUpPurchaseCommon instance;

    /**
     * The class lock makes the null check and the creation one step, so concurrent first calls all
     * get the same instance.
     */
    public static OrderUpPurchaseCommon getInstance() {
        synchronized (OrderUpPurchaseCommon.class) {
            if (null == instance)
                instance = new OrderUpPurchaseCommon();

            return instance;
        }
    }

    /**
     * Reapplies price visibility and buy-button state to a dialog that already exists, without
     * rebuilding its layout. Every iap_price_0..6 label must exist in the scroll view, or the
     * calls on it throw NullPointerException.
     */
    public void prepareIAPDialog(Context context, Dialog dialog) {

        final ScrollView sv = (ScrollView) dialog.findViewById(R.id.iap_sv);

        // NOTE: If the phone is not in the US, hide the price labels
        int isVis = View.VISIBLE;
        // Locale.equals compares language, country and variant, so only en_US shows prices; en_GB
        // or es_US hide them. INVISIBLE keeps each label's space so the rows do not shift.
        if (!context.getResources().getConfiguration().locale.equals(java.util.Locale.US))
            isVis = View.INVISIBLE;

        // If the ads are disabled, disable the buy button while we're at it
        boolean isDisabled = OrderUpJNILib.adsDisabled();
        Button iap_buy_0 = (Button) sv.findViewById(R.id.iap_buy_0);
        // Only the first buy button may be absent; the price labels are not null-checked.
        if (null != iap_buy_0)
            iap_buy_0.setEnabled(!isDisabled);

        sv.findViewById(R.id.iap_price_0).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_1).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_2).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_3).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_4).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_5).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_6).setVisibility(isVis);

    }

    public Dialog createIAPDialog(Context context) {

        Dialog dialog = new Dialog(context);
        LinearLayout iapListView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.iap_list, null);
        // The content view must be set before dialog.findViewById below, or the scroll view lookup
        // returns null.
        dialog.setContentView(iapListView);
        dialog.setTitle(context.getString(R.string.ftw_purchases));

        final Rect displayRectangle = new Rect();
        // Measures the activity's visible frame, not the dialog's, so OrderUpFTWActivity.sActivity
        // must be set before this runs.
        Window window = OrderUpFTWActivity.sActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        ScrollView sv = (ScrollView) dialog.findViewById(R.id.iap_sv);
        // Scroll height is the visible frame minus 240 raw pixels, not density-scaled. For
        // example, a 1280 px frame gives 1040.
        LinearLayout.LayoutParams newLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, displayRectangle.height()-240);
        sv.setLayoutParams(newLayout);

        // NOTE: If the phone is not in the US, hide the price labels
        int isVis = View.VISIBLE;
        if (!context.getResources().getConfiguration().locale.equals(java.util.Locale.US))
            isVis = View.INVISIBLE;

        // If the ads are disabled, disable the buy button while we're at it
        boolean isDisabled = OrderUpJNILib.adsDisabled();
        Button iap_buy_0 = (Button) sv.findViewById(R.id.iap_buy_0);
        if (null != iap_buy_0)
            iap_buy_0.setEnabled(!isDisabled);

        sv.findViewById(R.id.iap_price_0).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_1).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_2).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_3).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_4).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_5).setVisibility(isVis);
        sv.findViewById(R.id.iap_price_6).setVisibility(isVis);

        return dialog;
    }

    /** The product that a shop button buys, as the Google backend names it; null for none. */
    public static String productForButton(int id) {
        switch (id) {
            case R.id.iap_buy_0: return "com.briderex.orderupftw.removeads";
            case R.id.iap_buy_1: return "com.briderex.orderupftw.purchase_tokens_100";
            case R.id.iap_buy_2: return "com.briderex.orderupftw.purchase_tokens_300";
            case R.id.iap_buy_3: return "com.briderex.orderupftw.purchase_tokens_1000";
            case R.id.iap_buy_4: return "com.briderex.orderupftw.purchase_tokens_3000";
            case R.id.iap_buy_5: return "com.briderex.orderupftw.purchase_tokens_10000";
            case R.id.iap_buy_6: return "com.briderex.orderupftw.purchase_tokens_30000";
        }
        return null;
    }

    /**
     * Grants a bought product as the Google backend does; runs on the engine's thread: ads disabled
     * for removeads, else the pack's tokens and a token refresh; then processing ends.
     */
    public static void grantProduct(String sku) {
        if (sku.equals("com.briderex.orderupftw.removeads")) {
            OrderUpJNILib.disableAds();
        } else {
            OrderUpJNILib.addTokens(Integer.parseInt(sku.substring(sku.lastIndexOf('_') + 1)));
            OrderUpJNILib.selectMenuElement("refresh_tokens_button");
        }
        OrderUpFTWActivity.sActivity.setProcessingRequestPurchase(false);
    }

}
