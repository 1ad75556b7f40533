/*
 * Returns the private "user_info" preferences that LoginActivity fills, UserInfoUtils reads for
 * the token, and MainActivity clears on logout.
 */
package com.syvaren.cps.shopping.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user-info store: "UserInfo" (UserEntity JSON), "CusToken", "UserMobile".
 */
public class SharedPreferencesManager {

    public static SharedPreferences getUserInfoPreferences(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }
}
