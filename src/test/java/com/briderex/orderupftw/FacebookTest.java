/*
 * Drives FacebookController through the activity's menus under Robolectric. setUp resets the host,
 * clears the list of posted requests, seeds an account with two friends who have the app, and
 * starts the activity; tearDown stops it. Most tests log in through facebookLogin and then call
 * Host.settle before checking. The checks cover the controller's static queries, the friends list
 * view, the engine's recorded menu elements and the posted requests.
 */
package com.briderex.orderupftw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.briderex.host.Host;
import com.briderex.host.ShadowOrderUpJNILib;
import com.facebook.Request;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    OrderUpFTWActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Request.posted.clear();
        // Friends are added in reverse name order, so the sorting checks below can tell sorted
        // from unsorted.
        Session.setAccount("1001", "Pat Chef", "pat@example.com");
        Session.addFriend("2002", "Zoe");
        Session.addFriend("2001", "Alice");
        activity = Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    void login() {
        FacebookController.facebookLogin();
        Host.settle();
    }

    @Test
    public void loginFillsTheUserAndAFriendTappedInThePlayMenuReachesTheEngine() {
        login();
        assertTrue(FacebookController.facebookIsSessionValid());
        assertTrue(FacebookController.facebookLastResultSucceeded());
        assertFalse(FacebookController.facebookInProgress());
        assertEquals("1001", FacebookController.facebookGetUserId());
        assertEquals("Pat Chef", FacebookController.facebookGetUserName());
        assertEquals("pat@example.com", FacebookController.facebookGetUserEmail());
        assertEquals(2, FacebookController.facebookGetNumFriends());

        OrderUpFTWActivity.displayFriendsMenu(true);
        Host.settle();
        ListView list = activity.findViewById(R.id.friends_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.friends_list_menu_instance).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 0 is the first friend after sorting, the one added second with id 2001; the tap is
        // recorded as a single play_friend_button element.
        list.performItemClick(null, 0, 0);
        assertEquals("[play_friend_button]", ShadowOrderUpJNILib.menuElements.toString());
        assertEquals("2001", FacebookController.facebookGetPlayFriendID());

        OrderUpFTWActivity.displayFreeTokensMenu();
        Host.settle();
        // Switching to another menu hides the friends list.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void loginWithNoAccountFailsAndReportsFailure() {
        // A null account makes login fail, and a later request for user info still leaves no user
        // id.
        Session.setAccount(null, null, null);
        login();
        assertFalse(FacebookController.facebookIsSessionValid());
        FacebookController.facebookRequestUserInfo();
        Host.settle();
        assertFalse(FacebookController.facebookLastResultSucceeded());
        assertFalse(FacebookController.facebookInProgress());
        assertEquals(null, FacebookController.facebookGetUserId());
    }

    @Test
    public void friendsComeSortedAndUnknownLookupsAnswerEmpty() {
        login();
        assertEquals("Alice", FacebookController.sController.mFriendsWithApp.get(0).mUserRealName);
        assertEquals("Zoe", FacebookController.facebookGetFriendName("2002"));
        assertEquals("2001", FacebookController.facebookGetFriendWithName("Alice"));
        assertTrue(FacebookController.facebookIsFriendAppUser("2002"));
        // Unknown ids and names answer an empty string, not null.
        assertEquals("", FacebookController.facebookGetFriendName("9999"));
        assertEquals("", FacebookController.facebookGetFriendWithName("Nobody"));
        assertFalse(FacebookController.facebookIsFriendAppUser("9999"));
    }

    @Test
    public void theInviteMenuInvitesFriendsWithoutTheAppAndPlaysThoseWithIt() {
        login();
        FacebookController controller = FacebookController.sController;
        // Friend is an inner class, so creating one needs the controller instance. Appended after
        // the two sorted friends, it sits at row 2.
        FacebookController.Friend stranger = controller.new Friend();
        stranger.mUserRealName = "Bea";
        stranger.mUserId = "3003";
        controller.mFriendsWithApp.add(stranger);
        OrderUpFTWActivity.displayFriendsMenu(false);
        Host.settle();
        ListView list = activity.findViewById(R.id.friends_list);
        list.performItemClick(null, 2, 2);
        Host.settle();
        // Exactly one app request goes out, addressed to the added friend with the invitation text
        // as its message, and it records no menu element.
        assertEquals(1, Request.posted.size());
        assertTrue(Request.posted.get(0).startsWith("me/apprequests"));
        assertTrue(Request.posted.get(0).contains("to=3003"));
        assertTrue(Request.posted.get(0).contains("message=" + activity.getString(R.string.invitation_text_body)));
        assertTrue(ShadowOrderUpJNILib.menuElements.isEmpty());
        list.performItemClick(null, 0, 0);
        assertEquals("[play_friend_button]", ShadowOrderUpJNILib.menuElements.toString());
    }

    @Test
    public void aPostReachesTheWallAndNothingIsPostedWithoutASession() {
        // Before login, no wall post is sent.
        FacebookController.facebookPostToWall("Caption", "Description");
        Host.settle();
        assertTrue(Request.posted.isEmpty());
        login();
        FacebookController.facebookPostToWall("Caption", "Description");
        Host.settle();
        assertEquals(1, Request.posted.size());
        assertTrue(Request.posted.get(0).startsWith("me/feed"));
        assertTrue(Request.posted.get(0).contains("caption=Caption"));
        assertTrue(Request.posted.get(0).contains("description=Description"));
    }

    @Test
    public void cancelResetsStateAndResult() {
        // The friends request sets the in-progress flag at once; cancelling clears it and leaves
        // the last result reported as a success.
        FacebookController.facebookRequestUserFriends();
        assertTrue(FacebookController.facebookInProgress());
        FacebookController.facebookCancelRequests();
        assertFalse(FacebookController.facebookInProgress());
        assertTrue(FacebookController.facebookLastResultSucceeded());
    }
}
