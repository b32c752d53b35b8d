/*
 * Hosts the native engine's Android side. onCreate sets the static back-references, picks a
 * billing manager by the orderup.store system property, and starts Facebook, the chef download
 * manager, a max-priority audio thread and the Appang module. OrderUpView calls initEngine once on
 * its GL thread, passing it the settings that onPause saved in the same preferences file. The
 * engine reaches the UI through the static display methods, each of which posts its work with
 * sActivity.runOnUiThread. processingQueue carries work the other way, and the view drains it
 * before each step. Lifecycle and key events are forwarded to the helpers, and billing gets the
 * first claim on activity results.
 */
package com.briderex.orderupftw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.briderex.sys.Input;
import com.briderex.sys.XSysAudioStreamer;
import com.fusepowered.fuseapi.FuseAPI;
import com.ixvofen.appang.point.AppangPointModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game's activity: holds the game view, starts the engine's helpers and shows the list menus and
 * dialogs that the engine asks for.
 */
public class OrderUpFTWActivity extends Activity {

    /**
     * Set first in onCreate. Every static display method reads it, so none may run before an
     * instance has been created.
     */
    public static OrderUpFTWActivity sActivity;

    /** Work handed from other threads to the engine's thread; run before each frame's step. */
    public static final Queue<ProcessingInterface> processingQueue = new ConcurrentLinkedQueue<ProcessingInterface>();

    /**
     * One preferences file holds the engine's settings: initEngine reads soundOn and the three
     * user fields, and onPause writes them back.
     */
    private static final String PREFS = "orderupftw";
    private static final String APPANG_APP_KEY = "YOUR_APPANG_APP_KEY";
    /** 1 January 2016 00:00 UTC in Unix seconds. */
    private static final long UNIX_TIME_2016 = 1451606400L;

    /**
     * Every buy button, the free coins one included, gets the same listener; the purchase manager
     * tells them apart by the clicked view's id.
     */
    private static final int[] BUY_BUTTONS = { R.id.iap_buy_0, R.id.iap_buy_1, R.id.iap_buy_2, R.id.iap_buy_3,
            R.id.iap_buy_4, R.id.iap_buy_5, R.id.iap_buy_6, R.id.iap_get_free_coins };
    /**
     * showMenu shows only the entry that matches its argument, so a menu shown over the game view
     * must be listed here or it is never hidden.
     */
    private static final int[] MENUS = { R.id.mainmenu_view_instance, R.id.customize_menu_instance,
            R.id.match_history_menu_instance, R.id.friends_list_menu_instance, R.id.free_tokens_menu_instance };

    OrderUpView mOrderUpView;
    OrderUpPurchaseManager mPurchaseManager;
    FacebookController mFacebookController;
    ChefDownloadManager mDownloadManager;
    private OrderUpAudio mAudio;
    private AppangPointModule mAppang;
    private boolean mProcessingRequestPurchase;
    /**
     * Records which friends menu was built last: true for play, false for invite.
     */
    private boolean mFriendsPlayMode;
    /**
     * Created by the first displayDialog(1) and reused for the rest of the activity's life.
     */
    private Dialog mIAPDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any helper is created, so callbacks through these static fields can reach
        // this activity from the start.
        sActivity = this;
        OrderUpJNILib.sActivity = this;
        FacebookController.sActivity = this;

        setContentView(R.layout.orderupftw);
        mOrderUpView = (OrderUpView) findViewById(R.id.orderup_view);
        XSysAudioStreamer.getStreamer().setActivity(this);

        mFacebookController = new FacebookController();
        mFacebookController.onCreate(this, savedInstanceState);

        // An unset property, or any value other than amazon or tstore, falls back to the Google
        // Play manager; isAmazonBuild reads the same property.
        String store = System.getProperty("orderup.store", "google");
        if (store.equals("amazon")) {
            mPurchaseManager = OrderUpAmazonIAPManager.getInstance();
        } else if (store.equals("tstore")) {
            mPurchaseManager = OrderUpTstoreIAPManager.getInstance();
        } else {
            mPurchaseManager = OrderUpIABManager.getInstance();
        }
        // Billing is initialized here, before onStart forwards to the same manager.
        mPurchaseManager.initializeBilling(this);

        mDownloadManager = new ChefDownloadManager(getFilesDir().getAbsolutePath());

        // The audio thread is started here and asked to exit in onDestroy.
        mAudio = new OrderUpAudio(Thread.MAX_PRIORITY);
        mAudio.start();

        mAppang = new AppangPointModule();
        mAppang.execute(this, APPANG_APP_KEY);
    }

    /** Called by the view on the engine's thread once the surface has its first size. */
    void initEngine(int width, int height) {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // The value is in seconds, not milliseconds. The last argument counts seconds since
        // UNIX_TIME_2016: a clock 3,600 seconds past it passes now and 3600.
        long now = System.currentTimeMillis() / 1000;
        // On the first run the preferences are empty, so the engine starts with sound on and an
        // empty user id, name and email. Later runs get the values that onPause stored.
        OrderUpJNILib.init(this, width, height,
                prefs.getBoolean("soundOn", true),
                prefs.getString("userId", ""),
                prefs.getString("userName", ""),
                prefs.getString("userEmail", ""),
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                now, now - UNIX_TIME_2016);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPurchaseManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFacebookController.onResume();
        mOrderUpView.onResume();
        OrderUpJNILib.resume();
        XSysAudioStreamer.getStreamer().resumeAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFacebookController.onPause();
        mOrderUpView.onPause();
        OrderUpJNILib.pause();
        XSysAudioStreamer.getStreamer().pauseAll();

        // commit writes synchronously, so the engine's current sound flag and user fields are on
        // disk before pausing returns; initEngine reads these same keys.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putBoolean("soundOn", OrderUpJNILib.isSoundOn())
                .putString("userId", OrderUpJNILib.getUserID())
                .putString("userName", OrderUpJNILib.getUserName())
                .putString("userEmail", OrderUpJNILib.getUserEmail())
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFacebookController.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPurchaseManager.onStop();
    }

    @Override
    protected void onDestroy() {
        mPurchaseManager.onDestroy();
        mFacebookController.onDestroy();
        mAudio.requestExitAndWait();
        mAppang.Destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase manager gets the first claim; only a result it reports as not its own is
        // passed on to Facebook.
        if (!mPurchaseManager.onActivityResult(requestCode, resultCode, data)) {
            mFacebookController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Input gets the key first. A false answer falls through to the Activity default, which
        // for example handles the back key.
        return Input.getInput().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return Input.getInput().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return Input.getInput().onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
    }

    //*** Purchases ***

    /** Keeps the flag and shows the progress bar while a purchase request is being processed. */
    public void setProcessingRequestPurchase(final boolean processing) {
        // The flag is set on the calling thread. The progress bar's visibility must change on the
        // UI thread, so that part is posted.
        mProcessingRequestPurchase = processing;
        runOnUiThread(new Runnable() { public void run() {
            findViewById(R.id.activity_progress_bar).setVisibility(processing ? View.VISIBLE : View.GONE);
        }});
    }

    public static boolean isAmazonBuild() {
        return "amazon".equals(System.getProperty("orderup.store"));
    }

    /**
     * keys and values are parallel arrays. values must be at least as long as keys, extra values
     * are ignored, and a repeated key keeps its last value.
     */
    public static void postAnalytics(String event, String[] keys, String[] values) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        FuseAPI.registerEvent(event, params);
    }

    /** Dialog 1 is the shop, refreshed each time it opens; 2 the billing error. */
    public static void displayDialog(final int id) {
        // Any id other than 1 or 2 does nothing.
        sActivity.runOnUiThread(new Runnable() { public void run() {
            if (id == 1) {
                // Built on the first request and reused afterwards; only the preparation step
                // below runs on every opening.
                if (sActivity.mIAPDialog == null) {
                    sActivity.mIAPDialog = sActivity.createIAPDialog();
                }
                sActivity.mPurchaseManager.prepareIAPDialog(sActivity, sActivity.mIAPDialog);
                sActivity.mIAPDialog.show();
            } else if (id == 2) {
                new AlertDialog.Builder(sActivity)
                        .setMessage("Billing error: the purchase could not be completed.")
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }
        }});
    }

    private Dialog createIAPDialog() {
        // The manager builds the layout, so every id in BUY_BUTTONS and the restore and cancel ids
        // must exist in it for findViewById to find them.
        final Dialog dialog = mPurchaseManager.createIAPDialog(this);
        for (int buttonId : BUY_BUTTONS) {
            dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mPurchaseManager.onClickBuy(v.getId());
                }
            });
        }
        dialog.findViewById(R.id.iap_restore).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPurchaseManager.onClickRestore();
            }
        });
        dialog.findViewById(R.id.iap_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only dismisses the dialog; the object stays in mIAPDialog for the next
                // opening.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    //*** Menus over the game view ***

    private void showMenu(int menuId) {
        // The menu whose id matches is shown and every other one is hidden; an id not in MENUS
        // hides them all.
        for (int id : MENUS) {
            findViewById(id).setVisibility(id == menuId ? View.VISIBLE : View.GONE);
        }
        // Leaving the friends menu destroys the variant that was built last, chosen by the
        // mFriendsPlayMode value that displayFriendsMenu recorded.
        if (menuId != R.id.friends_list_menu_instance) {
            if (mFriendsPlayMode) {
                mFacebookController.DestroyPlayFriendsMenu();
            } else {
                mFacebookController.DestroyInviteFriendsMenu();
            }
        }
    }

    public static void displayMainMenu() {
        sActivity.runOnUiThread(new Runnable() { public void run() {
            ArrayList<GameDetails> games = new ArrayList<GameDetails>();
            // Three rows above the games and six below; the adapter maps positions to row types.
            for (int i = 0; i < 3; i++) {
                games.add(new GameDetails());
            }
            // The engine's games fill the middle of the list: with a count of 2 the list has 11
            // rows, and the games sit at positions 3 and 4.
            int count = OrderUpJNILib.getGameCount();
            for (int i = 0; i < count; i++) {
                games.add((GameDetails) OrderUpJNILib.getGameInfo(i));
            }
            for (int i = 0; i < 6; i++) {
                games.add(new GameDetails());
            }
            ((ListView) sActivity.findViewById(R.id.games_list)).setAdapter(new GameListBaseAdapter(sActivity, games));
            sActivity.showMenu(R.id.mainmenu_view_instance);
        }});
    }

    public static void displayCustomizeMenu() {
        sActivity.runOnUiThread(new Runnable() { public void run() {
            ArrayList<UpgradeItem> items = new ArrayList<UpgradeItem>();
            Object item;
            // Indexes run from 0 until the engine returns null, so a null at index 0 gives an
            // empty list.
            for (int i = 0; (item = OrderUpJNILib.getTruckUpgradeInfo(i)) != null; i++) {
                items.add((UpgradeItem) item);
            }
            ((ListView) sActivity.findViewById(R.id.upgrades_list)).setAdapter(new CustomizeListBaseAdapter(sActivity, items));
            sActivity.showMenu(R.id.customize_menu_instance);
        }});
    }

    public static void displayMatchHistoryMenu() {
        sActivity.runOnUiThread(new Runnable() { public void run() {
            ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
            Object item;
            // Same null-terminated walk as for the upgrades, this time over the engine's match
            // history.
            for (int i = 0; (item = OrderUpJNILib.getMatchHistoryInfo(i)) != null; i++) {
                items.add((HistoryItem) item);
            }
            ((ListView) sActivity.findViewById(R.id.match_history_list)).setAdapter(new MatchHistoryListBaseAdapter(sActivity, items));
            sActivity.showMenu(R.id.match_history_menu_instance);
        }});
    }

    public static void displayFriendsMenu(final boolean play) {
        sActivity.runOnUiThread(new Runnable() { public void run() {
            // showMenu runs first and tears nothing down, because the target is the friends menu.
            // The mode is recorded afterwards, so the next showMenu destroys the matching variant.
            sActivity.showMenu(R.id.friends_list_menu_instance);
            sActivity.mFriendsPlayMode = play;
            if (play) {
                sActivity.mFacebookController.CreatePlayFriendsMenu();
            } else {
                sActivity.mFacebookController.CreateInviteFriendsMenu();
            }
        }});
    }

    public static void displayFreeTokensMenu() {
        sActivity.runOnUiThread(new Runnable() { public void run() {
            // Like any switch away from the friends menu, this destroys the friends menu that was
            // built last.
            sActivity.showMenu(R.id.free_tokens_menu_instance);
        }});
    }
}
