/*
 * Reads the display width through the App singleton, so callers pass no Context, but App.onCreate
 * must have run first.
 */
package com.syvaren.cps.shopping.utils;

import com.syvaren.cps.shopping.view.App;

public class SystemConfig {

    /**
     * The screen width in px.
     */
    public static int getWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
