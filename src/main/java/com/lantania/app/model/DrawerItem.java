/*
 * An immutable value for one navigation drawer row: its label, an icon resource id and a count.
 * All three are fixed at construction and exposed only through getters.
 */
package com.lantania.app.model;

/**
 * One row of the navigation drawer list.
 */
public class DrawerItem {
    private String name;
    private int iconResId;
    private int notificationCount;

    public DrawerItem(String name, int iconResId, int notificationCount) {
        this.name = name;
        this.iconResId = iconResId;
        this.notificationCount = notificationCount;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getNotificationCount() {
        return notificationCount;
    }
}
