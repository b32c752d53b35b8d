// Stand-in for the T store purchasing library: one item in a whole query's answer.
package com.feelingk.iap.net;

public class ItemAuth {
    public String pId;
    public String pName;
}
