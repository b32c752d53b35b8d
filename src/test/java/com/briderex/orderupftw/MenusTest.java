/*
 * Drives the activity's menu lists under Robolectric and checks what each list adapter draws.
 * Menus are filled in one of two ways: rows are seeded through ShadowOrderUpJNILib and shown with
 * the activity's display calls, or the rows are handed straight to an adapter and built with
 * getView. Host.settle runs after every display call or row build, so that queued work such as
 * photo fetches from the server named by the orderup.svs property finishes before any view is
 * read. setUp starts a fresh host for each test, and tearDown clears the show_battle_monsters
 * configuration value so one test's layout choice does not carry into the next.
 */
package com.briderex.orderupftw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briderex.host.Host;
import com.briderex.host.ShadowOrderUpJNILib;
import com.fusepowered.fuseapi.FuseAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** The main menu's game list, customize, match history; and the free tokens menu. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    OrderUpFTWActivity activity;
    /**
     * Base URL of the test image server, read from the orderup.svs system property; the tests
     * append image paths such as /img/icon to it.
     */
    String server;

    @Before
    public void setUp() throws Exception {
        // Host.setUp runs before Host.start, and Host.start returns the activity that every
        // findViewById here searches.
        Host.setUp();
        server = System.getProperty("orderup.svs");
        activity = Host.start();
    }

    @After
    public void tearDown() {
        // gameListRowsHaveFixedTypesAndOnlyGamesAreEnabled sets this value to TRUE, which switches
        // the layout of slot 1, so it is cleared before the host stops.
        FuseAPI.setGameConfigurationValue("show_battle_monsters", null);
        Host.stop();
    }

    /**
     * Runs the display call first and settles its posted work, and only then looks the list up, so
     * the returned list's adapter holds the menu just shown.
     */
    ListView show(int listId, Runnable display) {
        display.run();
        Host.settle();
        return activity.findViewById(listId);
    }

    /**
     * Builds the row with no convertView, then settles so an asynchronous image load has set the
     * drawable before the test reads it.
     */
    View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        Host.settle();
        return row;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int image(View row, int id) {
        // Gives the resource id the ImageView's drawable was built from, through Robolectric's
        // shadow, so tests can compare the image against ids such as the R.drawable.icon
        // placeholder.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachMenuShowsTheEnginesItemsAndHidesTheOthers() {
        ShadowOrderUpJNILib.addGame("Alice", "hi", server + "/img/icon_chef_dash", 1, 2, true, false);
        ShadowOrderUpJNILib.addGame("Bob", "yo", server + "/img/icon_chef_harry", 1, 2, false, true);
        ListView games = show(R.id.games_list, new Runnable() { public void run() { OrderUpFTWActivity.displayMainMenu(); } });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainmenu_view_instance).getVisibility());
        // Eleven rows are the two seeded games plus the fixed non-game slots, laid out like
        // gameList below: 3 leading slots, then the games, then 6 trailing slots, so 3 + 2 + 6 =
        // 11 and the games sit at positions 3 and 4.
        assertEquals(11, games.getAdapter().getCount());
        assertEquals("Alice", text(row(games, 3), R.id.username));
        assertEquals("Bob", text(row(games, 4), R.id.username));

        ShadowOrderUpJNILib.addUpgrade("Rims", "Shiny", server + "/img/icon", false, false, 250);
        ListView upgrades = show(R.id.upgrades_list, new Runnable() { public void run() { OrderUpFTWActivity.displayCustomizeMenu(); } });
        // Showing the customize menu hides the main menu, so each display call replaces the
        // visible menu rather than stacking on top of it.
        assertEquals(View.GONE, activity.findViewById(R.id.mainmenu_view_instance).getVisibility());
        assertEquals(1, upgrades.getAdapter().getCount());
        assertEquals("Rims", text(row(upgrades, 0), R.id.item_name));

        ShadowOrderUpJNILib.addHistory("win", "You", "Alice", 10, 5, "icon_chef_dash", "icon_chef_elita");
        ShadowOrderUpJNILib.addHistory("loss", "You", "Bob", 1, 5, "icon_chef_dash", "icon_chef_elita");
        ListView history = show(R.id.match_history_list, new Runnable() { public void run() { OrderUpFTWActivity.displayMatchHistoryMenu(); } });
        // The history menu in turn hides the customize menu.
        assertEquals(View.GONE, activity.findViewById(R.id.customize_menu_instance).getVisibility());
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Bob", text(row(history, 1), R.id.player_2_name));

        // The free tokens menu has no list to return, so it is displayed and settled directly
        // rather than through show.
        OrderUpFTWActivity.displayFreeTokensMenu();
        Host.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.free_tokens_menu_instance).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.match_history_menu_instance).getVisibility());
    }

    GameListBaseAdapter gameList(GameDetails... games) {
        // Builds the main menu's shape by hand: three empty GameDetails at positions 0 to 2, the
        // given games from position 3, and six empty ones after them; one game gives 10 rows and
        // three games give 12.
        ArrayList<GameDetails> list = new ArrayList<GameDetails>(Arrays.asList(new GameDetails(), new GameDetails(), new GameDetails()));
        list.addAll(Arrays.asList(games));
        for (int i = 0; i < 6; i++) list.add(new GameDetails());
        return new GameListBaseAdapter(activity, list);
    }

    @Test
    public void gameListRowsHaveFixedTypesAndOnlyGamesAreEnabled() {
        GameListBaseAdapter adapter = gameList(new GameDetails("A", "", "", 1, 1, true, false));
        int[] types = new int[adapter.getCount()];
        boolean[] enabled = new boolean[adapter.getCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
            enabled[i] = adapter.isEnabled(i);
        }
        // Every position has its own view type, from 0 to 9, so no two slots share a type.
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", Arrays.toString(types));
        // Only position 3, the one game, is enabled; the empty slots before and after it are not.
        assertEquals("[false, false, false, true, false, false, false, false, false, false]", Arrays.toString(enabled));
        assertEquals(R.layout.mainmenu_empy_slot, adapter.getLayoutId(1));
        // getLayoutId reads the configuration value on each call, so the same adapter returns the
        // other layout for slot 1 once the value is TRUE.
        FuseAPI.setGameConfigurationValue("show_battle_monsters", "TRUE");
        assertEquals(R.layout.mainmenu_play_bm, adapter.getLayoutId(1));
    }

    @Test
    public void gameRowsShowTheMoveThePlayAndNudgeButtonsAndTheNewChallengeLabel() {
        ListView parent = new ListView(activity);
        GameListBaseAdapter adapter = gameList(new GameDetails("A", "c", server + "/img/icon", 2, 1, true, false),
                new GameDetails("B", "c", server + "/img/icon", 1, 3, false, true),
                new GameDetails("C", "c", server + "/img/icon", 1, 1, true, true));
        // Positions 3, 4 and 5 hold games A, B and C: A is flagged as the player's move, B as the
        // opponent's, and C is flagged true in both boolean arguments.
        View mine = adapter.getView(3, null, parent), theirs = adapter.getView(4, null, parent), first = adapter.getView(5, null, parent);
        Host.settle();
        assertEquals("Your Move", text(mine, R.id.player_turn));
        assertEquals("Their Move", text(theirs, R.id.player_turn));
        assertTrue(shown(mine, R.id.play_button));
        assertFalse(shown(theirs, R.id.play_button));
        assertFalse(shown(mine, R.id.nudge_button));
        assertTrue(shown(theirs, R.id.nudge_button));
        assertTrue(shown(mine, R.id.new_challenge));
        assertFalse(shown(mine, R.id.round_info));
        assertFalse(shown(theirs, R.id.new_challenge));
        // B's round number is shown from its fifth constructor argument, 3.
        assertEquals("3", text(theirs, R.id.round_number));
        // C is also the player's move, but unlike A its new-challenge label stays hidden.
        assertFalse(shown(first, R.id.new_challenge));
        // The icon URL resolves on the test server, so the fetched photo has replaced the
        // R.drawable.icon placeholder.
        assertNotEquals(R.drawable.icon, image(mine, R.id.photo));
    }

    @Test
    public void aFailedPhotoFetchKeepsThePlaceholder() {
        // The picture path does not exist on the test server, so the fetch fails.
        GameListBaseAdapter adapter = gameList(new GameDetails("A", "c", server + "/img/no_such_picture", 1, 1, true, false));
        View row = adapter.getView(3, null, new ListView(activity));
        Host.settle();
        assertEquals(R.drawable.icon, image(row, R.id.photo));
    }

    @Test
    public void upgradeRowsShowBuyEquipOrNothingAndEmptyItemsHideAll() {
        UpgradeItem empty = new UpgradeItem("E", "", "", false, false, 0);
        // The empty flag is set after construction; a row with it set hides all its fields and is
        // disabled.
        empty.empty = true;
        CustomizeListBaseAdapter adapter = new CustomizeListBaseAdapter(activity, new ArrayList<UpgradeItem>(Arrays.asList(
                new UpgradeItem("Bought", "", server + "/img/icon", true, true, 10),
                new UpgradeItem("Owned", "", server + "/img/icon", true, false, 10),
                new UpgradeItem("New", "", server + "/img/icon", false, false, 250), empty)));
        ListView parent = new ListView(activity);
        View equipped = adapter.getView(0, null, parent), owned = adapter.getView(1, null, parent);
        View unbought = adapter.getView(2, null, parent), hidden = adapter.getView(3, null, parent);
        Host.settle();
        // Flags true,true (Bought) show no button, true,false (Owned) show Equip, and false,false
        // (New) show the price 250 as the button text.
        assertFalse(shown(equipped, R.id.equip_buy_button));
        assertTrue(shown(owned, R.id.equip_buy_button));
        assertEquals("Equip", text(owned, R.id.equip_buy_text));
        assertTrue(shown(unbought, R.id.equip_buy_button));
        assertEquals("250", text(unbought, R.id.equip_buy_text));
        for (int id : new int[] { R.id.item_name, R.id.item_desc, R.id.equip_buy_button, R.id.item_image, R.id.equip_buy_text }) {
            assertFalse(shown(hidden, id));
        }
        // An item that is not yet bought can still be selected; only the empty row is disabled.
        assertTrue(adapter.isEnabled(2));
        assertFalse(adapter.isEnabled(3));
    }

    @Test
    public void anUpgradeImageFetchLetsGoOfItsConnection() throws Exception {
        // The real PNG bytes are used so that the adapter can decode them into a drawable.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon_chef_dash.png"));
        // Port 0 picks a free port, with a backlog of one, bound to loopback only.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A one-element array lets the server thread hand its result back out of the anonymous
        // Runnable.
        final boolean[] closed = new boolean[1];
        Thread picture = new Thread(new Runnable() { public void run() {
            try (Socket socket = listener.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
                // Reads request lines up to the blank line that ends the headers, then answers
                // with a fixed Content-Length so the client knows where the body stops.
                while (!in.readLine().isEmpty()) { }
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes("US-ASCII"));
                socket.getOutputStream().write(png);
                // After the body is sent, the thread waits up to two seconds: read returning -1
                // means the client closed its end, while a timeout throws and leaves closed[0]
                // false.
                socket.setSoTimeout(2000);
                closed[0] = in.read() == -1;
            } catch (Exception e) {
            }
        }});
        picture.start();
        CustomizeListBaseAdapter adapter = new CustomizeListBaseAdapter(activity, new ArrayList<UpgradeItem>(Arrays.asList(
                new UpgradeItem("Rims", "", "http://127.0.0.1:" + listener.getLocalPort() + "/rims", false, false, 250))));
        View row = adapter.getView(0, null, new ListView(activity));
        Host.settle();
        // Joined before the asserts so that closed[0] has been written and the request has
        // completed.
        picture.join();
        listener.close();
        assertNotEquals(R.drawable.icon, image(row, R.id.item_image));
        assertTrue(closed[0]);
    }

    @Test
    public void historyRowsShowTheResultIconAndAnUnknownImageLeavesTheRowStanding() {
        // A history row marked empty after construction hides its fields, as checked at position
        // 3.
        HistoryItem empty = new HistoryItem("win", "", "", 0, 0, "icon", "icon");
        empty.empty = true;
        MatchHistoryListBaseAdapter adapter = new MatchHistoryListBaseAdapter(activity, new ArrayList<HistoryItem>(Arrays.asList(
                new HistoryItem("Loss", "You", "B", 1, 2, "icon_chef_dash", "no_such_image"),
                new HistoryItem("TIE", "You", "B", 2, 2, "icon_chef_dash", "icon_chef_santos"),
                new HistoryItem("", "You", "B", 3, 2, "icon_chef_dash", "icon_chef_santos"), empty)));
        ListView parent = new ListView(activity);
        View loss = adapter.getView(0, null, parent);
        // The result string is matched in any case: Loss gives icon_loss, TIE gives icon_tie, and
        // the empty result at position 2 falls through to icon_win.
        assertEquals(R.drawable.icon_loss, image(loss, R.id.result));
        assertEquals(R.drawable.icon_chef_dash, image(loss, R.id.player_1_image));
        // An image name with no matching drawable leaves player 2's image unset, and the row is
        // still built.
        assertEquals(null, ((ImageView) loss.findViewById(R.id.player_2_image)).getDrawable());
        assertEquals("1", text(loss, R.id.player_1_score));
        View tie = adapter.getView(1, null, parent);
        assertEquals(R.drawable.icon_tie, image(tie, R.id.result));
        assertEquals(R.drawable.icon_chef_santos, image(tie, R.id.player_2_image));
        assertEquals(R.drawable.icon_win, image(adapter.getView(2, null, parent), R.id.result));
        View hidden = adapter.getView(3, null, parent);
        assertFalse(shown(hidden, R.id.result));
        assertFalse(shown(hidden, R.id.player_1_name));
        // History rows are disabled even when they hold a real match.
        assertFalse(adapter.isEnabled(0));
    }
}
