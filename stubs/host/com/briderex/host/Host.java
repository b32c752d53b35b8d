// The host that stands in for the phone around the activity: it sets up the stand-ins, builds the
// activity, drives the display and settles the main looper and background tasks.
package com.briderex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.briderex.orderupftw.OrderUpFTWActivity;
import com.briderex.orderupftw.OrderUpView;
import com.briderex.orderupftw.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

public class Host {
    public static BillingStandIn billing;
    public static ActivityController<OrderUpFTWActivity> controller;
    private static PausedExecutorService sBackground;

    /** Everything a phone and its services would give the app, before the activity starts. */
    public static void setUp() throws Exception {
        ShadowOrderUpJNILib.reset();
        ShadowXSysAudioStreamer.doneStreams.clear();
        OrderUpFTWActivity.processingQueue.clear();
        LocalServers.start();
        // The phone's stand-in has no outside network: the HTTPS picture addresses that the app
        // names (Facebook's) go to a closed port on this machine and fail there.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(250, 0);
            }
        });

        billing = new BillingStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);

        sBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sBackground);
    }

    /** Builds and starts the activity, gives it a 800x480 surface and draws three frames. */
    public static OrderUpFTWActivity start() {
        controller = Robolectric.buildActivity(OrderUpFTWActivity.class).setup();
        OrderUpView view = (OrderUpView) controller.get().findViewById(R.id.orderup_view);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 480);
        frames(3);
        settle();
        return controller.get();
    }

    public static void frames(int count) {
        OrderUpView view = (OrderUpView) controller.get().findViewById(R.id.orderup_view);
        for (int i = 0; i < count; i++) view.onDrawFrame(null);
    }

    /** Runs background tasks and the main looper until neither has work left. */
    public static void settle() {
        for (int i = 0; i < 100; i++) {
            int ran = sBackground.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if (ran == 0 && !sBackground.hasQueuedTasks()) return;
        }
    }

    /** The store screen answers the pending purchase; there is none unless Google Play's was opened. */
    public static void store() throws Exception {
        if (shadowOf(controller.get()).getLastIntentSenderRequest() == null) {
            System.out.println("store: no store screen was opened");
            return;
        }
        Object[] answer = billing.storeAnswer();
        int requestCode = shadowOf(controller.get()).getLastIntentSenderRequest().requestCode;
        shadowOf(controller.get()).callOnActivityResult(requestCode, (Integer) answer[0], (Intent) answer[1]);
        settle();
    }

    public static void stop() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }
}
