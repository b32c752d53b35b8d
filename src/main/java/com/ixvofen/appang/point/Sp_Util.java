package com.ixvofen.appang.point;

import org.json.JSONObject;

/** Reads JSON fields with a default for a missing one. */
public class Sp_Util {
	public static int getJsonInt(JSONObject jo, String key, int defValue) {
		return jo.optInt(key, defValue);
	}

	public static String getJsonString(JSONObject jo, String key, String defValue) {
		return jo.optString(key, defValue);
	}
}
