// The game's run under Robolectric for the launcher (not a surefire test). Steps, one a line:
//   call CLASS.METHOD ARGS...   a public static method (an engine call into Java, or a stand-in's data)
//   tap VIEW_ID                 in the open dialog, else the activity
//   item LIST_ID POSITION       taps a list row
//   key CODE                    a key press and release
//   touch X Y                   a touch down and up on the game view
//   frames N                    N frames drawn
//   store                       the store screen answers the pending purchase
//   screen                      prints the visible menus, the open dialog and the engine
// Arguments with spaces go in double quotes; ${server} stands for the local servers' base URL;
// lines starting with # are comments.
package com.briderex.host;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briderex.orderupftw.OrderUpFTWActivity;
import com.briderex.orderupftw.R;
import com.briderex.sys.Input;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.facebook.Request;
import com.feelingk.iap.IAPLib;
import com.fusepowered.fuseapi.FuseAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class GameRun {
    private OrderUpFTWActivity mActivity;
    private String mServer;

    @Test
    public void run() throws Exception {
        Host.setUp();
        mServer = LocalServers.start();
        LocalS3.start();
        mActivity = Host.start();
        System.out.println(ShadowOrderUpJNILib.describe());
        boolean ok = true;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("orderup.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                step(line);
                Host.settle();
            } catch (Throwable t) {
                System.out.println("step failed: " + t);
                ok = false;
            }
        }
        Host.stop();
        assertTrue("a step failed", ok);
    }

    private void step(String line) throws Exception {
        List<String> words = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) words.add((m.group(1) != null ? m.group(1) : m.group(2)).replace("${server}", mServer));
        String command = words.get(0);
        if (command.equals("call")) {
            call(words.get(1), words.subList(2, words.size()));
        } else if (command.equals("tap")) {
            View view = find(words.get(1));
            if (!view.performClick()) throw new IllegalStateException(words.get(1) + " did not take the tap");
        } else if (command.equals("item")) {
            ListView list = (ListView) find(words.get(1));
            int position = Integer.parseInt(words.get(2));
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        } else if (command.equals("key")) {
            int code = Integer.parseInt(words.get(1));
            boolean down = mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            List<Integer> pressed = new ArrayList<Integer>();
            for (int b = 0; b < 16; b++) if (Input.isButtonDown(0, b)) pressed.add(b);
            boolean up = mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            System.out.println("key " + code + ": taken=" + down + " buttons down=" + pressed + " released=" + up);
        } else if (command.equals("touch")) {
            float x = Float.parseFloat(words.get(1)), y = Float.parseFloat(words.get(2));
            View view = mActivity.findViewById(R.id.orderup_view);
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        } else if (command.equals("frames")) {
            Host.frames(Integer.parseInt(words.get(1)));
        } else if (command.equals("store")) {
            Host.store();
        } else if (command.equals("screen")) {
            screen();
        } else {
            throw new IllegalArgumentException("unknown step " + command);
        }
    }

    private static void call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        for (Method method : Class.forName(target.substring(0, dot)).getMethods()) {
            if (!method.getName().equals(target.substring(dot + 1)) || method.getParameterCount() != args.size()) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                String a = args.get(i);
                values[i] = types[i] == int.class ? Integer.valueOf(a) : types[i] == long.class ? Long.valueOf(a)
                        : types[i] == boolean.class ? Boolean.valueOf(a) : types[i] == float.class ? Float.valueOf(a) : a;
            }
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) System.out.println("= " + result);
            return;
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private View find(String idName) {
        int id = mActivity.getResources().getIdentifier(idName, "id", mActivity.getPackageName());
        if (id == 0) id = mActivity.getResources().getIdentifier(idName, "id", "android");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) view = mActivity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    private void screen() {
        int[] menus = { R.id.mainmenu_view_instance, R.id.customize_menu_instance, R.id.match_history_menu_instance,
                R.id.friends_list_menu_instance, R.id.free_tokens_menu_instance };
        for (int menu : menus) {
            View view = mActivity.findViewById(menu);
            if (view.getVisibility() != View.VISIBLE) continue;
            System.out.println("menu " + mActivity.getResources().getResourceEntryName(menu) + ":");
            print(view, "  ");
        }
        View progress = mActivity.findViewById(R.id.activity_progress_bar);
        System.out.println("progress bar: " + (progress.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println(ShadowOrderUpJNILib.describe());
        System.out.println("facebook: posted=" + Request.posted);
        System.out.println("fuse: " + FuseAPI.recorded);
        System.out.println("stores asked: amazon=" + PurchasingManager.requested + " tstore=" + IAPLib.requested);
    }

    /** Texts of the visible views; a list's rows as its adapter makes them, one line a row. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(adapter.getView(i, null, (ViewGroup) view), row);
                System.out.println(indent + "row " + i + (adapter.isEnabled(i) ? "" : " (disabled)") + ":" + row);
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println(indent + (view instanceof Button
                    ? "[" + text + (view.isEnabled() ? "" : ", disabled") + "]" : text));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
