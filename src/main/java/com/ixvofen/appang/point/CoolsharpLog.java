/*
 * Sends each message to the debug log under one tag; a null message is logged as the text null.
 */
package com.ixvofen.appang.point;

import android.util.Log;

/** The module's log. */
public class CoolsharpLog {
	private static final String TAG = "Appang";

	public static void writeLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
