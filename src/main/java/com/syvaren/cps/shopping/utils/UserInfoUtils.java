/*
 * Login check that MainActivity uses to gate its menu pages. A missing or empty "CusToken" counts
 * as logged out, and logout clears it.
 */
package com.syvaren.cps.shopping.utils;

import android.content.Context;
import android.text.TextUtils;

public class UserInfoUtils {

    /**
     * Logged in = a token is stored in the user-info preferences.
     */
    public static boolean isSharedLogin(Context context) {
        return !TextUtils.isEmpty(SharedPreferencesManager.getUserInfoPreferences(context).getString("CusToken", ""));
    }
}
