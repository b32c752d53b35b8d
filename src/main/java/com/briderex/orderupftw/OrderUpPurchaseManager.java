/*
 * Declares the billing back end the game calls: lifecycle hooks, setup with an activity, building
 * and refreshing the shop dialog, buy and restore clicks, and activity results.
 */
package com.briderex.orderupftw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

public interface OrderUpPurchaseManager {

    void onStart();

    void onStop();

    void onClickConfirm();

    void initializeBilling(Activity activity);

    void prepareIAPDialog(Context context, Dialog dialog);

    public Dialog createIAPDialog(Context context);

    /**
     * id is a shop button's view id, which OrderUpPurchaseCommon.productForButton maps to a
     * product.
     */
    public void onClickBuy(int id);

    void onClickRestore();

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
