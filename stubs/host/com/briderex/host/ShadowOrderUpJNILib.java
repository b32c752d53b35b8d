// Stand-in for the native engine (libOrderUpFTW), a Robolectric shadow of every native method.
// Plain: it keeps what the host sets, records what it is told, and mixes a quiet tone.
package com.briderex.host;

import android.app.Activity;

import com.briderex.orderupftw.GameDetails;
import com.briderex.orderupftw.HistoryItem;
import com.briderex.orderupftw.OrderUpJNILib;
import com.briderex.orderupftw.UpgradeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OrderUpJNILib.class)
public class ShadowOrderUpJNILib {
    // What the host sets
    public static final List<GameDetails> games = new ArrayList<GameDetails>();
    public static final List<UpgradeItem> upgrades = new ArrayList<UpgradeItem>();
    public static final List<HistoryItem> history = new ArrayList<HistoryItem>();
    public static boolean soundOn;
    public static String userId, userName, userEmail;
    public static int serverTimeDiff;
    // What the engine is told
    public static String initArgs, reinitArgs, resizeArgs, commentText;
    public static int steps, tokens, coins;
    public static boolean adsDisabled, paused;
    public static final List<String> touches = new ArrayList<String>();
    public static final List<String> menuElements = new ArrayList<String>();
    public static final Map<String, String> texts = new LinkedHashMap<String, String>();

    public static void reset() {
        games.clear();
        upgrades.clear();
        history.clear();
        soundOn = true;
        userId = userName = userEmail = "";
        serverTimeDiff = 0;
        initArgs = reinitArgs = resizeArgs = commentText = null;
        steps = tokens = coins = 0;
        adsDisabled = paused = false;
        touches.clear();
        menuElements.clear();
        texts.clear();
    }

    static {
        reset();
    }

    // Host calls (script: call com.briderex.host.ShadowOrderUpJNILib.<method> ...)
    public static void addGame(String name, String comment, String photoURL, int turn, int round, boolean myMove, boolean canNudge) {
        games.add(new GameDetails(name, comment, photoURL, turn, round, myMove, canNudge));
    }

    public static void addUpgrade(String name, String description, String image, boolean purchased, boolean equipped, int cost) {
        upgrades.add(new UpgradeItem(name, description, image, purchased, equipped, cost));
    }

    public static void addHistory(String result, String p1Name, String p2Name, int p1Score, int p2Score, String p1Image, String p2Image) {
        history.add(new HistoryItem(result, p1Name, p2Name, p1Score, p2Score, p1Image, p2Image));
    }

    public static void setUser(String id, String name, String email) {
        userId = id;
        userName = name;
        userEmail = email;
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static String describe() {
        return "engine holds: games=" + games.size() + " upgrades=" + upgrades.size() + " history=" + history.size()
                + " user=" + Arrays.asList(userId, userName, userEmail) + " soundOn=" + soundOn + " serverTimeDiff=" + serverTimeDiff
                + "\nengine was told: init=" + initArgs + " reinit=" + reinitArgs + " resize=" + resizeArgs + " steps=" + steps
                + " paused=" + paused + " tokens=" + tokens + " coins=" + coins + " adsDisabled=" + adsDisabled
                + "\nengine was told: touches=" + touches + " menuElements=" + menuElements + " texts=" + texts + " comment=" + commentText;
    }

    /**
     * With an empty __staticInitializer__ implementation, Robolectric skips OrderUpJNILib's own
     * static initializer, so none of that class's static setup runs under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void init(Activity act, int width, int height, boolean soundIsOn, String userId, String userName,
            String userEmail, String deviceId, long currentUnixTime, long unixTimeSince2016) {
        initArgs = Arrays.asList(width, height, soundIsOn, userId, userName, userEmail, deviceId, currentUnixTime, unixTimeSince2016).toString();
    }

    @Implementation
    protected static void reinit(Activity act, int width, int height) {
        reinitArgs = width + "x" + height;
    }

    @Implementation
    protected static void resize(int width, int height) {
        resizeArgs = width + "x" + height;
    }

    @Implementation
    protected static void step() {
        steps++;
    }

    /** A quiet 441 Hz square wave while sound is on, silence otherwise; waits for the buffer's play time. */
    @Implementation
    protected static void mix(byte[] buffer, int size) {
        for (int i = 0; i + 1 < size; i += 2) {
            short sample = (short) (soundOn ? ((i / 2) % 50 < 25 ? 500 : -500) : 0);
            buffer[i] = (byte) sample;
            buffer[i + 1] = (byte) (sample >> 8);
        }
        try {
            Thread.sleep(size / 2 * 1000L / 22050);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected static void touch(int action, int numPointers, float averageX, float averageY, boolean accelerometerPointer) {
        touches.add(action + "@" + averageX + "," + averageY + "/" + numPointers);
    }

    @Implementation
    protected static void pause() {
        paused = true;
    }

    @Implementation
    protected static void resume() {
        paused = false;
    }

    @Implementation
    protected static void selectMenuElement(String buttonName) {
        menuElements.add(buttonName);
    }

    @Implementation
    protected static void setMenuElementText(String elementName, String elementText) {
        texts.put(elementName, elementText);
    }

    @Implementation
    protected static void setCommentText(String whichString) {
        commentText = whichString;
    }

    @Implementation
    protected static String getUserName() {
        return userName;
    }

    @Implementation
    protected static Object getGameInfo(int index) {
        return games.get(index);
    }

    @Implementation
    protected static int getGameCount() {
        return games.size();
    }

    @Implementation
    protected static Object getMatchHistoryInfo(int index) {
        return index < history.size() ? history.get(index) : null;
    }

    @Implementation
    protected static Object getTruckUpgradeInfo(int index) {
        return index < upgrades.size() ? upgrades.get(index) : null;
    }

    @Implementation
    protected static void awardCoins(int amount) {
        coins += amount;
    }

    @Implementation
    protected static void addTokens(int amount) {
        tokens += amount;
    }

    @Implementation
    protected static void disableAds() {
        adsDisabled = true;
    }

    @Implementation
    protected static boolean adsDisabled() {
        return adsDisabled;
    }

    @Implementation
    protected static int getServerEpochTimeDiff() {
        return serverTimeDiff;
    }

    @Implementation
    protected static String getUserID() {
        return userId;
    }

    @Implementation
    protected static String getUserEmail() {
        return userEmail;
    }

    @Implementation
    protected static boolean isSoundOn() {
        return soundOn;
    }
}
