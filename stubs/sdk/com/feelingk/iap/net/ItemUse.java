// Stand-in for the T store purchasing library: an auto purchase item query's answer.
package com.feelingk.iap.net;

public class ItemUse {
    public String pId;
    public String pName;
    public int pCount;
}
