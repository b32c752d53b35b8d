/*
 * Stateless static helpers for an Android app. They read device, account, locale and build
 * identifiers, check whether a package is installed or launchable, and store ints in a private
 * preferences file. They also hash strings to lowercase hex, show a one-button alert dialog and
 * open a URL in a viewing activity. The only data kept between calls is the preferences file named
 * by APPANG.
 */
package com.ixvofen.appang.point;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class Utils {
	public enum SecondDeviceId {
		MAC, AndroidId
	}
	
	/**
	 * Name of the preferences file shared by the get and set int helpers.
	 */
	private final static String APPANG = "appang";
	public final static String AMP = "&";
	public final static String EQUAL = "=";
		
	/**
	* 구글 계정정보 가져오기.
	*/
	public static String getAccount(Context context){
		String res = "";
	    AccountManager accountManager = AccountManager.get (context);
	    Account account[] = accountManager.getAccountsByType ("com.google");
	    
	    if (1==account.length) {
	        res = account[0].name;
	    }
	    if(!res.equals("")) {
	    	res = md5(res);
	    }
	    
	    return res;
	}
	
	public static String getCountry(Context context){
		Locale systemLocale = context.getResources().getConfiguration().locale;
		return systemLocale.getCountry();
	}
	
	public static String getLanguage(Context context){
		Locale systemLocale = context.getResources().getConfiguration().locale;
		return systemLocale.getLanguage();
	}

	/**
	* 안드로이드 OS 버전 가져오기.
	*/
	public static String getDeviceOS(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	* 안드로이드 모델명 가져오기
	*/
	public static String getDeviceModel(){
		return Build.MODEL;
	}

	/**
	* DeviceId를 얻는다. 보조 ID 모드인 경우 non null 안드로이드 ID, MAC등을 사용
	*/
	public static String getDeviceID(Context context, SecondDeviceId secondDeviceId) throws Exception {
		// The context must be an Activity because of the casts. The fallback source is used only
		// when the telephony ID is null, and the result can still be null.
		String res = null;
		TelephonyManager telephone = (TelephonyManager) ((Activity)context).getSystemService(Context.TELEPHONY_SERVICE);
		res = telephone.getDeviceId();
		if (res == null) {
			switch (secondDeviceId) {
			case AndroidId:
				res = getAndroidId(context);
				break;
			case MAC: {
				WifiManager wifiMan = (WifiManager) ((Activity)context).getSystemService(Context.WIFI_SERVICE);
				if (wifiMan != null) {
					WifiInfo wifiInfo = wifiMan.getConnectionInfo();
					if (wifiInfo != null)
						res = wifiInfo.getMacAddress();
				}
				break; }
			default:
				break;
			}
		}
		CoolsharpLog.writeLog(res);
		return res;
	}
	
	/**
	 * 맥어드레스 정보.
	 */
	public static String getMac(Context context){
		String res = "";
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiMan != null) {
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			if (wifiInfo != null)
				res = wifiInfo.getMacAddress();
		}
	
		if (res == null) res = "";
	
		return res;
	}
	/**
	 * 안드로이드 아이디 정보.
	 */
	public static String getAndroidId(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	* 런처에 등록된 앱 중 해당 패키지가 있는지 확인.
	*/
	public static boolean existPackageName(Context context, String pkgName){
		boolean res = false;
		PackageManager mPm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> list = mPm.queryIntentActivities(intent, 0);
		int count = list.size();

		for (int i = 0; i < count; i++) {
			ResolveInfo firstInfo = list.get(i);
			if (firstInfo.activityInfo.applicationInfo.packageName.equals(pkgName)) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	* 로컬에 저장한 sharedPreference 값을 가져온다.
	*   @param key - shared preferences에 저장한 key 값.
	*   @param defValue
	*/
	public static int getSharedPreferencesIntValue(Context context, String key, int defValue) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(APPANG, 0);
		
		return prefs.getInt(key, defValue);
	}
	
	/**
	* 로컬(preference)에 key 값을 저장 시킨다.
	*/
	public static boolean setSharedPreferencesIntValue(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences(APPANG, 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return ed.commit();
	}
	
	/**
	* 문자열을 MD5 방식으로 인코딩한다.
	*/
	public static String md5(String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        byte messageDigest[] = digest.digest(s.getBytes());

	        // Create zero-padded 32 character hex string
	        String hexString = new BigInteger(1, messageDigest).toString(16);
	        while (hexString.length() < 32)
	            hexString = "0" + hexString;
	        return hexString;

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return null;
	 }
	
	public static void DialogView(Context context, String msg) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle("앱팡");
		ab.setMessage(msg);
		ab.setIcon(android.R.drawable.ic_menu_more);
		ab.setPositiveButton("확인", null);
		ab.show();
	}
	/**
	 * 현재 버전 가져오기. (점 제거)
	 */
	public static String getVersion(Context cxt){
		String version = "";
		
	    try {
	        PackageInfo pi = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
	        if (pi.versionName != null) version = pi.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    
		return version.replace(".", "");
	}
	
	public static void startWeb(Context cxt, String url){
		final Intent intent = 
			     new Intent(Intent.ACTION_VIEW,
			    		 	Uri.parse(url));
		cxt.startActivity(intent);
	}
	

	/**
	 * Shows nothing when msg is empty, and leaves out the title when it is empty. Both must be
	 * non-null.
	 */
	public static void DialogView(Context context, String title, String msg) {
		if(!msg.equals("")){
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			if(!title.equals("")) ab.setTitle(title);
			ab.setMessage(msg);
			ab.setIcon(android.R.drawable.ic_menu_more);
			ab.setPositiveButton("확인", null);
			ab.show();
		}
	}
	
	public static boolean existPackageNameEx(Context context, String packageName){
		boolean res = false;
		final PackageManager pm = context.getPackageManager();
		    // get a list of installed apps.
		final List<ApplicationInfo> packages = pm.getInstalledApplications
		(PackageManager.GET_UNINSTALLED_PACKAGES);

		for (ApplicationInfo packageInfo : packages){
		    if(packageInfo.packageName.equals(packageName)){
		    	res = true;
		    	break;
		    }
		}
		return res;
	}
	
	/*
	* @brief sha1 암호화
	* @param text 암호화할 문자열
	* @return string 암호화된 sha1
	* @throws NoSuchAlgorithmException, UnsupportedEncodingException
	*/
	public static String convertSha1( String text ) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = null;
		byte[] input = null;
		byte[] result = null;
		
		try
		{
			md = MessageDigest.getInstance("SHA-1");
			md.reset();
			input = text.getBytes("UTF-8");
			result = md.digest(input);
		}
		catch( NoSuchAlgorithmException e )
		{
			e.printStackTrace();
		}
		catch( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}

		// 암호화된 바이트 배열을 16진수 문자열로 반환한다.
		return convertToHex(result);
	}

	/*
	* @brief 해쉬 바이트 배열을 16진 문자열로 변환한다.
	* @param data 바이트 배열
	* @return string 16진 문자열
	*/
	private static String convertToHex(byte[] data)
	{
		StringBuffer buf = new StringBuffer();

		for( int i = 0; i < data.length; i++ )
		{
			// The byte is promoted to int with its sign bits before the shift, so the mask keeps
			// only the high nibble. For 0xC3 this gives 12 ('c'), and the second pass gives 3
			// ('3').
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			
			do
			{
				if(0 <= halfbyte && halfbyte <= 9)
				{
					buf.append((char) ('0' + halfbyte));
				}
				else
				{
					buf.append((char) ('a' + (halfbyte-10)));
				}
				
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		}
		
		return buf.toString();
	}
}
