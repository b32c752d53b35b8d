/*
 * Sends the report off the main thread: doInBackground gathers device identifiers, Base64-encodes
 * most of them and passes them to Sp_AppRunAndroid.executeRun, which fills the returned AppangRun.
 * On the main thread, onPostExecute may show a notice and a result message, then stores the result
 * code that AppangPointModule.execute checks before sending again.
 */
package com.ixvofen.appang.point;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixvofen.appang.point.crypt.NABase64;

public class PointTask extends AsyncTask<PointItem, String, AppangRun>{
	
	private Context context = null;
	
	public PointTask(Context context){
		this.context = context;
	}
	
	@Override
	protected AppangRun doInBackground(PointItem... params) {
		AppangRun appInfo = new AppangRun();
		
		// Only the first PointItem is used.
		PointItem pointItem = params[0];
		
		try{
			appInfo.setSaveType(pointItem.getAppSaveType());
			
			// The same device ID is read twice, once Base64-encoded and once as a SHA-1 digest;
			// fields this report leaves blank go as empty strings.
			Sp_AppRunAndroid.executeRun(context, 
					NABase64.encode(Utils.getDeviceID(context, pointItem.getSecondDeviceId())), //did-Device ID,
					Utils.convertSha1(Utils.getDeviceID(context, pointItem.getSecondDeviceId())), 
					NABase64.encode(Utils.getAndroidId(context)), //Anddid -Android ID,
					NABase64.encode(Utils.getMac(context)), //macdid -MAC address,
					pointItem.getAppIdKey(), //nAppIdKey,
					"", //mid,
					"", //lkey,
					String.valueOf(pointItem.getAppSaveType()), //SaveType,
					"", //appver,
					NABase64.encode(Utils.getDeviceOS()), //OS,
					NABase64.encode(Utils.getCountry(context)), //Country,
					"", //AID -사용자 지정 아이디,
					pointItem.getItid(), //ITID ,
					appInfo); 
		}catch(Exception e){
			// A failure still returns appInfo with whatever was set before the throw, so
			// onPostExecute still shows and stores its result.
			e.printStackTrace();
		}
		
		return appInfo;
	}
	
	@Override
    protected void onCancelled() {
    }
	
	@Override
	protected void onPostExecute(final AppangRun appInfo) {
		//공지
		if (!appInfo.getAppInfoUrl().equals("")) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
			alt_bld.setMessage(appInfo.getAppInfoMsg())
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Utils.startWeb(context, appInfo.getAppInfoUrl());
							}
						}
					)
					.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}
					);
	
			AlertDialog alert = alt_bld.create();
			alert.show();
		}
		
		//시스템에서 보내진 결과
		if(Sp_AppRunAndroid.APPANG_RUN_RESULT_SUCCESS == appInfo.getResult()){
			// Only for result 1: msg is shown, or msgError when msg is empty.
			if(!appInfo.getMsg().equals("")){
				Utils.DialogView(context, "", appInfo.getMsg());
			}else if(!appInfo.getMsgError().equals("")){
				Utils.DialogView(context, "", appInfo.getMsgError());
			}
		}
		
		// This value decides whether the next execute sends.
		Utils.setSharedPreferencesIntValue(context, AppangPointModule.SAVE, appInfo.getResult());
	}
}
