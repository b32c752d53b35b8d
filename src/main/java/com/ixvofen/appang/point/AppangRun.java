/*
 * Holds one AppRun answer's values through plain getters and setters; nothing is checked or
 * converted on the way in or out.
 */
package com.ixvofen.appang.point;

/** The AppRun answer. Strings default to "" and the result to Sp_Header.RESULT_ERROR. */
public class AppangRun {
	private int saveType = 0;
	/**
	 * Both results start as errors, so an answer whose result is never set reads as a failed call
	 * through getResult.
	 */
	private int result = Sp_Header.RESULT_ERROR;
	private int result2 = Sp_Header.RESULT_ERROR;
	private String msg = "";
	private String msgError = "";
	private String appInfoUrl = "";
	private String appInfoMsg = "";

	public void setSaveType(int saveType) { this.saveType = saveType; }
	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public void setResult2(int result2) { this.result2 = result2; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public String getMsgError() { return msgError; }
	public void setMsgError(String msgError) { this.msgError = msgError; }
	public String getAppInfoUrl() { return appInfoUrl; }
	public void setAppInfoUrl(String appInfoUrl) { this.appInfoUrl = appInfoUrl; }
	public String getAppInfoMsg() { return appInfoMsg; }
	public void setAppInfoMsg(String appInfoMsg) { this.appInfoMsg = appInfoMsg; }
}
