/*
 * Null-safe emptiness check: returns true for both null and "", delegating to TextUtils.
 */
package com.syvaren.cps.shopping.utils;

import android.text.TextUtils;

public class Util {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
