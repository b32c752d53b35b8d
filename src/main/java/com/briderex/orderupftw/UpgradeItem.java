/*
 * Holds one upgrade shop entry: name, description, image path, purchased and equipped flags, and
 * cost.
 */
package com.briderex.orderupftw;

public class UpgradeItem {

    String upgrade_name;
    String upgrade_description;
    String upgrade_image;
    boolean is_purchased;
    boolean is_equipped;
    int upgrade_cost;
    /**
     * The constructor always leaves this false.
     */
    boolean empty;

    public UpgradeItem(String nam, String desc, String url, boolean isPurchased, boolean isEquiped, int cost) {
        upgrade_name = nam;
        upgrade_description = desc;
        upgrade_image = url;
        is_purchased = isPurchased;
        is_equipped = isEquiped;
        upgrade_cost = cost;
        empty = false;

    }

}
