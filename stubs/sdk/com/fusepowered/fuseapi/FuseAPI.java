// Stand-in for Fuse analytics and ads: records purchases and events, and answers the game
// configuration values that the host sets.
package com.fusepowered.fuseapi;

import com.fusepowered.util.VerifiedPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuseAPI {
    private static final Map<String, String> sGameConfiguration = new HashMap<String, String>();
    /** What reached the service: "purchase <product>" and "event <name> <parameters>". */
    public static final List<String> recorded = new ArrayList<String>();

    /** Host: a game configuration value. */
    public static void setGameConfigurationValue(String key, String value) {
        sGameConfiguration.put(key, value);
    }

    public static String getGameConfigurationValue(String key) {
        return sGameConfiguration.get(key);
    }

    public static void registerInAppPurchase(VerifiedPurchase purchase) {
        recorded.add("purchase " + purchase.getProductId());
    }

    public static void registerEvent(String name, HashMap<String, String> parameters) {
        recorded.add("event " + name + " " + parameters);
    }
}
