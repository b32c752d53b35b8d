/*
 * Declares the Java side of the native game library. The static block loads that library when the
 * class is first used, and every method is a static native entry point implemented there. Callers
 * drive the game through init or reinit, step, touch and pause or resume, fill audio with mix, and
 * read or change state such as tokens, ads and user details.
 */
package com.briderex.orderupftw;

import android.app.Activity;

// Signatures must match the native library exactly.

public class OrderUpJNILib
{
	static
	{
        // If the library cannot be found, loading throws UnsatisfiedLinkError and the class cannot
        // be used.
        System.loadLibrary("OrderUpFTW");
	}
	
	public static OrderUpFTWActivity sActivity;
	
    public static native void init(Activity act, int width, int height, boolean soundIsOn, String userId, String userName,String userEmail, String deviceId, long currentUnixTime, long unixTimeSince2016);
    public static native void reinit(Activity act, int width, int height);
    public static native void resize(int width, int height);
    public static native void step();
    /**
     * Fills buffer with size bytes of mixed audio; OrderUpAudio passes its whole buffer length.
     */
    public static native void mix(byte[] buffer, int size);
    public static native void touch(int action, int num_pointers, float average_x, float average_y, boolean accelerometer_pointer);
    public static native void pause();
    public static native void resume();
    
    public static native void selectMenuElement(String button_name);
	public static native void setMenuElementText(String element_name, String element_text);
	public static native void setCommentText(String whichString);

    public static native String getUserName();

    /**
     * Returns a plain Object, so callers must cast it to the type the native side builds.
     */
    public native static Object getGameInfo(int index);
    public native static int getGameCount();
	public native static Object getMatchHistoryInfo(int index);
	public native static Object getTruckUpgradeInfo(int index);
	public native static void awardCoins(int amount);
	public native static void addTokens(int amount);
	public native static void disableAds();
	public native static boolean adsDisabled();
	public native static int getServerEpochTimeDiff();
	public native static String getUserID();
	public native static String getUserEmail();
	public native static boolean isSoundOn(); 
}
