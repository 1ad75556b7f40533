/*
 * Read-only pair of an icon URL and a display name, with getters only.
 */
package com.syvaren.cps.shopping.model.entity;

/**
 * A menu item with an icon.
 */
public class MenuEntity {
    private String iconUrl;
    private String name;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }
}
