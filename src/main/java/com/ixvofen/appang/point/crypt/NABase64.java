package com.ixvofen.appang.point.crypt;

import android.util.Base64;

import java.nio.charset.Charset;

/** Plain Base64 of a string's UTF-8 bytes, as the AppRun protocol sends its ids. */
public class NABase64 {
	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
