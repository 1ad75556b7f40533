// Stand-in for the PCEggs ad offer wall SDK (com.pceggs.workwall.util.PceggsWallUtils) for this
// project: a plain stand-in that only records its calls in static fields and opens nothing.
package com.pceggs.workwall.util;

import android.app.Activity;

public class PceggsWallUtils {

    public static String lastUserId;
    public static int loadCount;

    public static void setAuthorities(String authorities) {
    }

    public static void loadAd(Activity activity, String pid, String key, String userId) {
        lastUserId = userId;
        loadCount++;
    }
}
