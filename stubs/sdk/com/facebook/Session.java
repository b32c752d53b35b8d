// Stand-in for the Facebook SDK (a sign-in service). It holds one account and its friends, set by
// the host; opening a session with no account set fails. Answers come on the main thread.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
    static GraphUser sAccount;
    static final List<GraphUser> sFriends = new ArrayList<GraphUser>();
    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    /** Host: the signed-in account; null for none. */
    public static void setAccount(String id, String name, String email) {
        sAccount = id == null ? null : new GraphUser(id, name, email);
        sFriends.clear();
        sActiveSession = null;
    }

    /** Host: a friend of the account who plays the game. */
    public static void addFriend(String id, String name) {
        sFriends.add(new GraphUser(id, name, null));
    }

    public static Session getActiveSession() {
        if (sActiveSession == null) sActiveSession = new Session();
        return sActiveSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        sActiveSession = new Session();
        sActiveSession.open(callback);
        return sActiveSession;
    }

    public void openForRead(OpenRequest request) {
        open(request.mCallback);
    }

    private void open(final StatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
            mState = sAccount != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
            callback.call(Session.this, mState, sAccount != null ? null : new Exception("Login failed: no account"));
        }});
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void closeAndClearTokenInformation() {
        mState = SessionState.CLOSED;
    }
}
