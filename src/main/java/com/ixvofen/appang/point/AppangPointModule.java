/*
 * Reports an app run once per install: execute reads the stored "save" result and starts a
 * PointTask only while it still equals Sp_Header.RESULT_ERROR, and the task later stores the
 * server's result under that key.
 */
package com.ixvofen.appang.point;

import android.content.Context;
import android.os.AsyncTask;

public class AppangPointModule {

	public static final String SAVE = "save";
	
	private Context context = null;
	private String msg = "";
	private PointTask pointTask = null;
	private boolean checkAndroidAccount = false;
	/**
	 * Copied into each PointItem by execute to pick which identifier is sent as the device ID.
	 */
	private Utils.SecondDeviceId secondDeviceId = Utils.SecondDeviceId.MAC;

	public boolean isCheckAndroidAccount() {
		return checkAndroidAccount;
	}

	public void setCheckAndroidAccount(boolean checkAndroidAccount) {
		this.checkAndroidAccount = checkAndroidAccount;
	}

	public void setSecondDeviceId(Utils.SecondDeviceId secondDeviceId) {
		this.secondDeviceId = secondDeviceId;
	}
	
	public void Destroy(){
		// Only a running task is cancelled; otherwise context and msg keep their values.
		if(pointTask != null && AsyncTask.Status.RUNNING == pointTask.getStatus()){
			pointTask.cancel(true);
			pointTask = null;
			
			context = null;
	    	msg = "";
		}
	}
	
	public void execute(Context context, String appIdKey){
		this.context = context;
		
		//저장했으면 보내지 않음
		int saveValue = Utils.getSharedPreferencesIntValue(context, SAVE, Sp_Header.RESULT_ERROR);
		boolean sendSaveInfo = false;
		switch(saveValue){
			case Sp_Header.RESULT_ERROR:
				sendSaveInfo = true;
				break;
				
			default:
				sendSaveInfo = false;
				break;
		}
		
		if(sendSaveInfo){
			msg = "";
			pointTask = new PointTask(context);
			PointItem pointItem = new PointItem();
			pointItem.setAppIdKey(appIdKey);
			pointItem.setSecondDeviceId(secondDeviceId);
			pointItem.setAppSaveType(1);
			
			pointTask.execute(pointItem);
		}
	}
}
