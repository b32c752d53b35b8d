// Stand-in for the T store purchasing library: an authorization check's answer.
package com.feelingk.iap.net;

public class ItemAuthInfo {
    public int pCount;
    public byte[] pExpireDate;
    public String pToken;
}
