package com.ixvofen.appang.point;

/** What one AppRun request sends: the app's key, the fallback device id and the save type. */
public class PointItem {
	private String appIdKey = "";
	private Utils.SecondDeviceId secondDeviceId = Utils.SecondDeviceId.MAC;
	private int appSaveType = 0;
	private String itid = "";

	public String getAppIdKey() { return appIdKey; }
	public void setAppIdKey(String appIdKey) { this.appIdKey = appIdKey; }
	public Utils.SecondDeviceId getSecondDeviceId() { return secondDeviceId; }
	public void setSecondDeviceId(Utils.SecondDeviceId secondDeviceId) { this.secondDeviceId = secondDeviceId; }
	public int getAppSaveType() { return appSaveType; }
	public void setAppSaveType(int appSaveType) { this.appSaveType = appSaveType; }
	public String getItid() { return itid; }
}
