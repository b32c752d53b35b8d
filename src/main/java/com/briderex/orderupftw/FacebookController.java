/*
 * Wraps the Facebook SDK session: the activity forwards its lifecycle calls here, and static
 * facebook* methods offer a polling interface over one shared controller. sActivity must be set
 * before onCreate, which stores this instance in sController and sets up the friends list view.
 * Most static methods dereference sController, so they need onCreate to have run. Requests set
 * mState and mResult before their work is posted to the UI thread, and SDK callbacks reset mState
 * to vFBSTATE_None when a chain ends. Callers poll facebookInProgress and
 * facebookLastResultSucceeded, and an opened session starts the chain of user info, then friends,
 * which fills mFriendsWithApp.
 */
package com.briderex.orderupftw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FacebookController {
	static OrderUpFTWActivity sActivity;
	static FacebookController sController = null;
	
	private UiLifecycleHelper uiHelper;
	
    ListView  mFriendsListView;
    TextView  mFriendsTitle;
    /**
     * Only requestUserFriendsAppUsers fills this list, clearing it first and sorting it by name;
     * lookups, the count and both menus read it.
     */
    ArrayList<Friend> mFriendsWithApp;
    private Context mContext;
    
	public enum FBResult {
		vFBRESULT_None,
		vFBRESULT_Succeeded,
		vFBRESULT_Failed
	};
	
	public enum FBState {
		vFBSTATE_None,
		vFBSTATE_Login,
		vFBSTATE_Logout,
		vFBSTATE_GetUserInfo,
		vFBSTATE_GetUserFriends,
		vFBSTATE_GetUserFriendsAppUsers		
	};
    
    private SharedPreferences       mPrefs;
    FBState   mState;
    FBResult  mResult;
    String    mUserId;
    String    mUserName;
    String    mUserRealName;
    String    mEmail;
    String    mUserImage;
    /**
     * A separate instance that playFriend copies into, so its id stays null until a friend is
     * played.
     */
    Friend    mSelectedFriend;
    
    AdapterView.OnItemClickListener mPlayFriendsClickListener;
    AdapterView.OnItemClickListener mInviteFriendsClickListener;
    
    public void onCreate(Context context, Bundle savedInstanceState) {
        sController = this;
        mContext = context;
        mFriendsWithApp = new ArrayList<Friend>();
        mSelectedFriend = new Friend();
        
        // The session callback given here is how login state changes reach onSessionStateChange.
        uiHelper = new UiLifecycleHelper(sActivity, callback);
        uiHelper.onCreate(savedInstanceState);
        
        //Friends list view
        mFriendsTitle = (TextView) sActivity.findViewById(R.id.friends_title);
        mFriendsListView = (ListView) sActivity.findViewById(R.id.friends_list);
        mFriendsListView.setVisibility(View.GONE);
        mFriendsListView.setDivider(null);
        mFriendsListView.setDividerHeight(0);

        mPlayFriendsClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	Friend obj_friend = (Friend) mFriendsListView.getItemAtPosition(position);

            	playFriend(obj_friend);
            }
        };

        // Friends marked as app users start a game; any others get an app request instead.
        mInviteFriendsClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	Friend obj_friend = (Friend) mFriendsListView.getItemAtPosition(position);

            	if (obj_friend.mHasApp) {
            		playFriend(obj_friend);
            	} else {
                	inviteFriend(obj_friend);            		
            	}
            }
        };
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onResume() {
        uiHelper.onResume();
    }

    public void onDestroy() {
        uiHelper.onDestroy();
    }    
    
    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }
    
    /**
     * Results go to dialogCallback, which only logs them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("HelloFacebook", "Success!");
        }
    };
    
    
    public void Login() {
        Session session = Session.getActiveSession();

        
        // A session that is neither opened nor closed is still in a created state and is opened
        // here with the profile and email permissions. Otherwise openActiveSession builds a new
        // active session and may show the login UI.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(sActivity)
                    .setPermissions(Arrays.asList("public_profile", "email"))
                    .setCallback(callback));
        } else {
            Session.openActiveSession(sActivity, true, callback);
            
        }    	
    }
    
    public void Logout() {
        Session session = Session.getActiveSession();
        // onSessionStateChange acts only on opened sessions, so logging out leaves mState, mResult
        // and the loaded user data as they were.
        session.closeAndClearTokenInformation();
    }
    
    //*** Facebook access ***
    public static void facebookLogin() {
    	
		// Posted through the game view so the SDK call runs on the UI thread instead of the
		// caller's thread.
		sActivity.mOrderUpView.post(new Runnable() { public void run() {
			sController.Login();
		}});
		
    }

    public static void facebookLogout() {
    	
		sActivity.mOrderUpView.post(new Runnable() { public void run() {
			sController.Logout();
		}});
    	
    }
    
    public static void facebookRequestUserInfo() {
    	// The flags are set before posting, so a poll made right after this call already reports
    	// work in progress and failure until a callback records success.
    	sController.mState = FBState.vFBSTATE_GetUserInfo;
    	sController.mResult = FBResult.vFBRESULT_Failed;
    	
    	Log.d("Facebook", "facebookRequestUserInfo");

		sActivity.runOnUiThread(new Runnable() { public void run() {
			sController.requestMyUserInfo();
		}});
	
    }
    
    public static void facebookRequestUserFriends() {
    	Log.d("Facebook", "facebookRequestUserFriends");
    	
    	sController.mState = FBState.vFBSTATE_GetUserFriends;
    	sController.mResult = FBResult.vFBRESULT_Failed;

		sActivity.runOnUiThread(new Runnable() { public void run() {
			sController.requestUserFriends();
		}});
    	
    }
    
    public static String facebookGetUserId() {
    	Log.d("Facebook", "facebookGetUserId");
        return sController.mUserId;
    }
    
    public static String facebookGetUserName() {
    	Log.d("Facebook", "facebookGetUserName");
        return sController.mUserRealName;
    }
    
    public static String facebookGetUserEmail() {
    	Log.d("Facebook", "facebookGetUserEmail");
        return sController.mEmail;
    }
    
    public static String facebookGetUserImage() {
    	Log.d("Facebook", "facebookGetUserImage");
        return sController.mUserImage;
    }
    
    public static boolean facebookInProgress() {
        // Stays true across the whole user-info-then-friends chain, because only the last callback
        // or a failure resets the state.
        return sController.mState != FBState.vFBSTATE_None;
    }
    
    public static boolean facebookLastResultSucceeded() {
    	Log.d("Facebook", "facebookLastResultSucceeded");
    	return sController.mResult == FBResult.vFBRESULT_Succeeded;
    }
    
    public static boolean facebookIsSessionValid() {
        Session session = Session.getActiveSession();
        return session.isOpened(); 	
    }
    
    public static String facebookGetPlayFriendID() {
    	Log.d("Facebook", "facebookGetPlayFriendID");
        return sController.mSelectedFriend.mUserId;
    }
    
    /**
     * Returns an empty string instead of null when the id is not in the loaded list.
     */
    public static String facebookGetFriendName(String id) {
    	Log.d("Facebook", "facebookGetFriendName");
        

        Friend f = sController.getFriend(id);
        return f != null ? f.mUserRealName : "";
    }
    
    public static String facebookGetFriendWithName(String name) {
    	Log.d("Facebook", "facebookGetFriendName");
        

   	Friend f = sController.getFriendByName(name);
        return f != null ? f.mUserId : "";
    }
    
    public static boolean facebookIsFriendAppUser(String id) {
    	Friend f = sController.getFriend(id);
    	
    	if (f != null) {
    		return f.mHasApp;
    	} else {
    		return false;
    	}
    }
    
    
    public static String facebookGetFriendImage(String id) {
    	Log.d("Facebook", "facebookGetFriendImage");
        // Builds the Graph picture address from the id alone, without consulting the friends list.
        return "https://graph.facebook.com/" + id + "/picture";
    }
    
    /**
     * Only resets the polled flags. Any request already sent still completes, and its callback
     * sets the flags again.
     */
    public static void facebookCancelRequests() {
    	Log.d("Facebook", "facebookCancelRequests");
    	sController.mResult = FBResult.vFBRESULT_Succeeded;
    	sController.mState = FBState.vFBSTATE_None;
    }
    
    public static void facebookPostToWall(String caption, String description) {
    	sController.postToWall(caption, description);
    }
    
    public static void facebookInviteFriend(String friendId) {
    	Friend f = sController.getFriend(friendId);
    	
     	sController.inviteFriend(f);
    }
    
    public static int facebookGetNumFriends() {
     	return sController.mFriendsWithApp.size();
    }
    
    
	/**
	 * Sorted by real name with String.compareTo, which is case-sensitive, so names starting in
	 * uppercase sort before lowercase ones.
	 */
	class Friend implements Comparable<Friend> {
		String  mUserRealName;
		String  mUserId;
		String  mUserImage;
		boolean mHasApp = false;
		@Override
		public int compareTo(Friend another) {
			return mUserRealName.compareTo(another.mUserRealName);
		}
	}
    
    

     /**
      * Sets the same flags as facebookRequestUserInfo because onSessionStateChange calls this
      * directly, bypassing the static entry point.
      */
     public void requestMyUserInfo() {
		mState = FBState.vFBSTATE_GetUserInfo;
		mResult = FBResult.vFBRESULT_Failed;
    	
    	final String REQUEST_FIELDS = TextUtils.join(",",
				new String[] { "id", "name", "picture", "email" });
		
		// Uses a Request object to get the user information.
		
		Request request = Request
				.newMeRequest(Session.getActiveSession(),new Request.GraphUserCallback() {

					public void onCompleted(GraphUser user, Response response) {
						
						// On success it moves straight on to the friends request, leaving mState
						// non-None so the chain counts as one operation. A null user ends the
						// chain as failed.
						if (user != null) {
							mUserRealName = user.getName();
							mUserName = user.getName();
							mEmail = (String) user.getProperty("email");
							mUserId = user.getId();
							
							mUserImage = "https://graph.facebook.com/" + mUserId + "/picture";
							requestUserFriends();
						} else {
							mState = FBState.vFBSTATE_None;
							mResult = FBResult.vFBRESULT_Failed;
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", REQUEST_FIELDS);
		
		request.setParameters(parameters);
		request.executeAsync();
     }
     
     public void requestUserFriends() {
    	 requestUserFriendsAppUsers();
     }

     public void requestUserFriendsAppUsers() {

    	// Clearing first means lookups and counts made while the request is pending see an empty
    	// list.
    	mState = FBState.vFBSTATE_GetUserFriendsAppUsers;
		mResult = FBResult.vFBRESULT_Failed;    	 
    	mFriendsWithApp.clear();
    	
    	final String REQUEST_FIELDS = TextUtils.join(",",
				new String[] { "id", "name", "picture","email" });
		
		// Uses a Request object to get the user's friends.

		
		Request request = Request.newMyFriendsRequest(Session.getActiveSession(),new Request.GraphUserListCallback() {

			public void onCompleted(List<GraphUser> users, Response response) {

				if (users != null) {
					// Each friend the request returns is marked as an app user and given a picture
					// address derived from its id.
					for (int i=0; i < users.size(); i++) {
						GraphUser user = users.get(i);
	                	Friend new_friend = new Friend();
	                	new_friend.mUserRealName = user.getName();
	                	new_friend.mUserId = user.getId();
	                	new_friend.mHasApp = true;
	                	new_friend.mUserImage = "https://graph.facebook.com/" + user.getId() + "/picture";

	                	mFriendsWithApp.add(new_friend);
	                	
					} 
					
					// The list is sorted before success is reported, so lookups and menus see
					// names in order.
					Collections.sort(mFriendsWithApp);
					mResult = FBResult.vFBRESULT_Succeeded;
					mState = FBState.vFBSTATE_None;
					
				} else {
					mResult = FBResult.vFBRESULT_Failed;
					mState = FBState.vFBSTATE_None;
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", REQUEST_FIELDS);
		
		request.setParameters(parameters);
		request.executeAsync();
     }
     
   
     
     
     // Sends the friend an app request with the invitation text
     void inviteFriend(Friend f) {
    	 Bundle params = new Bundle();
    	 params.putString("message", mContext.getResources().getString(R.string.invitation_text_body));
    	 params.putString("to", f.mUserId);
    	 // No callback is passed, so the request's outcome is neither logged nor reflected in
    	 // mResult.
    	 new Request(Session.getActiveSession(), "me/apprequests", params, HttpMethod.POST, null).executeAsync();
     }
     
     //Shows the menu to invite friends
     void CreateInviteFriendsMenu() {

    	 	mFriendsListView.setVisibility(View.VISIBLE);
    	 	mFriendsTitle.setText(mContext.getResources().getString(R.string.invite_friend_header));
      		// Both menus share the list view and mFriendsWithApp; they differ in the adapter's
      		// last argument, the title and the click listener.
      		mFriendsListView.setAdapter(new FriendListBaseAdapter(mContext, mFriendsWithApp, false));
    		mFriendsListView.setOnItemClickListener(mInviteFriendsClickListener);

     }
     
     void DestroyInviteFriendsMenu() {
    	 mFriendsListView.setVisibility(View.GONE);
     }
     
     void CreatePlayFriendsMenu() {

	 	mFriendsListView.setVisibility(View.VISIBLE);
	 	mFriendsTitle.setText(mContext.getResources().getString(R.string.create_game));
 		mFriendsListView.setAdapter(new FriendListBaseAdapter(mContext, mFriendsWithApp, true));
		mFriendsListView.setOnItemClickListener(mPlayFriendsClickListener);
     }
     
     void DestroyPlayFriendsMenu() {
    	 mFriendsListView.setVisibility(View.GONE);
     }
     
     /**
      * A linear scan that returns the first friend whose id matches exactly, or null when none
      * does. getFriendByName does the same on the real name, so with duplicate names the first in
      * sorted order wins.
      */
     Friend getFriend(String id) {
    	 Friend[] friends = new Friend[mFriendsWithApp.size()];
    	 mFriendsWithApp.toArray(friends);

    	 for (int j = 0; j < friends.length; j++) {
    		 if (friends[j].mUserId.compareTo(id) == 0) {
    			 return friends[j];
    		 }
    	 }
    	 return null;
     }
     
     
     Friend getFriendByName(String name) {
    	 Friend[] friends = new Friend[mFriendsWithApp.size()];
    	 mFriendsWithApp.toArray(friends);

    	 for (int j = 0; j < friends.length; j++) {
    		 if (friends[j].mUserRealName.compareTo(name) == 0) {
    			 return friends[j];
    		 }
    	 }
    	 return null;
     }
     
     /**
      * Copies the fields instead of keeping the reference, so refilling mFriendsWithApp leaves the
      * selection intact. It then calls OrderUpJNILib.selectMenuElement with the play-friend
      * element name.
      */
     void playFriend(Friend f) {
    	 
     	 mSelectedFriend.mUserRealName = f.mUserRealName;
     	 mSelectedFriend.mUserImage  = f.mUserImage;
     	 mSelectedFriend.mUserId = f.mUserId;
   
     	 OrderUpJNILib.selectMenuElement("play_friend_button");
    }

  
     
	 public void postToWall(String caption, String description) {
		 Bundle params = new Bundle();
		 params.putString("caption", caption);
		 params.putString("description", description);
		 // Posts the caption and description to the user's feed with no callback, so the outcome
		 // is not reported.
		 new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, null).executeAsync();
	    }
	 
	 
	 private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		    // Only an opened session starts a request; other states and the exception argument are
		    // ignored.
		    if (session.isOpened()) {
		        // Session is open: fetch the user's info
		    	requestMyUserInfo();
		    }
	}

}
