// Stand-in for the Facebook SDK (a sign-in service). Requests answer on the main thread from the
// account that Session holds; what is posted is recorded in `posted`.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
    /** Paths and parameters of the posts that reached the service. */
    public static final List<String> posted = new ArrayList<String>();

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private Bundle mParameters;
    private GraphUserCallback mUserCallback;
    private GraphUserListCallback mUserListCallback;
    private Callback mCallback;

    /**
     * The httpMethod argument is ignored here, where the Facebook SDK sends the request with that
     * method; this stub never touches the network and only records the path and parameters.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, null);
        request.mUserCallback = callback;
        return request;
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        Request request = new Request(session, "me/friends", null, HttpMethod.GET, null);
        request.mUserListCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Returns nothing here, unlike the Facebook SDK, whose executeAsync returns the
     * RequestAsyncTask it starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
            boolean open = mSession != null && mSession.isOpened() && Session.sAccount != null;
            Response response = new Response();
            if (mUserCallback != null) {
                mUserCallback.onCompleted(open ? Session.sAccount : null, response);
            } else if (mUserListCallback != null) {
                mUserListCallback.onCompleted(open ? new ArrayList<GraphUser>(Session.sFriends) : null, response);
            } else {
                if (open) {
                    posted.add(mGraphPath + " " + mParameters);
                }
                if (mCallback != null) mCallback.onCompleted(response);
            }
        }});
    }
}
