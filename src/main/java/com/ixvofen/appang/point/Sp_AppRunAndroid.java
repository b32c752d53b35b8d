/*
 * Performs the app-run request and turns its reply into an AppangRun. executeRun sends fixed
 * parameter names with the given values to one server path through NetManager, logs the raw reply
 * and parses it as JSON. parseItemByJson then copies result, result2 and four message fields into
 * the caller's AppangRun, so the caller reads the outcome from that object rather than from a
 * return value.
 */
package com.ixvofen.appang.point;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Sp_AppRunAndroid {
	
	public static final int APPANG_RUN_RESULT_ERROR_PARAMETER = -1;
	public static final int APPANG_RUN_RESULT_SUCCESS = 1;
	public static final int APPANG_RUN_RESULT_NO = 2;
	/**
	 * Same value as Sp_Header.RESULT_ERROR; AppangPointModule sends again when -999 is stored.
	 */
	public static final int APPANG_RUN_RESULT_ERROR = -999;
	
	private static final String URL_SP_APP_RUN_ANDROID = "appJson/Renewal/AppRun.asp";
	
	//Device Id (Android/iOS)(span) 처리의 Id값
	private static final String DEVICE_ID = "did";
	private static final String DeviceIDSHA1 = "didSha1";
	private static final String MEMBER_ID = "mid";
	
	//파라미터
	private static final String APP_ID_KEY = "aidkey";
	private static final String DEVICEANDDID = "anddid";
	private static final String DEVICEMACDID = "macdid";
	private static final String ITID = "itid";
	private static final String LOGIN_KEY = "lkey";
	private static final String APP_VERSION = "appver";
	private static final String OS_VERSION = "osver";
	private static final String COUNTRY = "country";
	
	private static final String AID = "aid";
	private static final String SAVE = "save";
	
	private static final String SAVE_TYPE = "SaveType";
	
	//파싱
	private static final String MSG = "msg";
	private static final String MSG_ERROR = "msgError";
	private static final String APP_INFO_URL = "AppInfoUrl";
	private static final String APP_INFO_MSG = "AppInfoMsg";
	
	private static void parseItemByJson(JSONObject jo, AppangRun appInfo) throws JSONException {
		// Null input leaves appInfo unchanged.
		if(jo == null ||appInfo == null) return;
	
		// Each field is read with a default: -999 for both result codes and an empty string for
		// text, which PointTask's empty-string checks rely on.
		appInfo.setResult(Sp_Util.getJsonInt(jo, Sp_Header.RESULT, Sp_Header.RESULT_ERROR));
		appInfo.setResult2(Sp_Util.getJsonInt(jo, Sp_Header.RESULT2, Sp_Header.RESULT_ERROR));
		appInfo.setMsg(Sp_Util.getJsonString(jo, MSG, ""));
		appInfo.setMsgError(Sp_Util.getJsonString(jo, MSG_ERROR, ""));
		appInfo.setAppInfoUrl(Sp_Util.getJsonString(jo, APP_INFO_URL, ""));
		appInfo.setAppInfoMsg(Sp_Util.getJsonString(jo, APP_INFO_MSG, ""));
	}
	
	public static void executeRun(Context context, 
			String nDeviceId, String nDeviceIdSha1, String androidId, String mac, 
			String nAppIdKey, String loginMemberId,String loginKey, String saveType, 
			String appVersion, String nOS, String nCountry, String nAID, String itid, 
			AppangRun appInfo){
		
		// Arguments run as name, value pairs; each name constant is followed by the value sent
		// under it.
		String json = NetManager.execute(URL_SP_APP_RUN_ANDROID,
				DEVICE_ID, nDeviceId,
				DeviceIDSHA1, nDeviceIdSha1,
				DEVICEANDDID, androidId,
				DEVICEMACDID, mac,
				APP_ID_KEY, nAppIdKey,
				MEMBER_ID, loginMemberId,
				LOGIN_KEY, loginKey,
				SAVE_TYPE, saveType,
				APP_VERSION, appVersion,
				OS_VERSION, nOS,
				COUNTRY, nCountry,
				AID, nAID,
				ITID, itid);
		CoolsharpLog.writeLog(json);

		try {
			JSONObject jo = new JSONObject(json);
			if (jo != null) {
				parseItemByJson(jo, appInfo);
			}	
		} catch (JSONException e) {
			CoolsharpLog.writeLog(e.toString());
			e.printStackTrace();
		}
	}
}
