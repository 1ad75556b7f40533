/*
 * Keeps the user's id, token and mobile in static fields, each loaded from the user-info
 * preferences on the first read while it is empty. The id comes from a UserEntity stored as JSON
 * under "UserInfo" and parsed with Gson; the token and mobile are stored as plain strings.
 */
package com.syvaren.cps.shopping.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvaren.cps.shopping.model.entity.UserEntity;

public class CacheInfo {
    private static String  userID = "";
    private static String  userToken = "";
    private static String  userMobile = "";
    private static String authType ="";

    /**
     * Clears id, auth type and token so the next getter re-reads preferences; userMobile is left
     * as it is.
     */
    public static void setInitUserInfo(){
        userID = "";
        authType = "";
        userToken = "";
    }

    public static String getUserID(Context context){
        // An empty stored value keeps the field empty, so the preferences are read again on every
        // call.
        if(TextUtils.isEmpty(userID)){
            String userInfo = SharedPreferencesManager.getUserInfoPreferences(context).getString("UserInfo", "");
            if(!TextUtils.isEmpty(userInfo)) {
                Gson gson = new Gson();
                UserEntity customersEntity = gson.fromJson(userInfo, UserEntity.class);
                userID = customersEntity.getId();
            }
        }
        return userID;
    }


    public static String getUserToken(Context context){
        if(TextUtils.isEmpty(userToken)){
            userToken = SharedPreferencesManager.getUserInfoPreferences(context).getString("CusToken", "");
        }
        return userToken;
    }
    public static String getUserMobile(Context context){
        if(TextUtils.isEmpty(userMobile)){
            userMobile = SharedPreferencesManager.getUserInfoPreferences(context).getString("UserMobile", "");
        }
        return userMobile;
    }

    /**
     * Always parses the stored JSON afresh and does not use or update the static fields. Gson
     * returns null for an empty string, so when nothing is stored, a blank UserEntity is returned
     * instead.
     */
    public static UserEntity getUserInfoFromCache(Context context){
        String userInfo = SharedPreferencesManager.getUserInfoPreferences(context).getString("UserInfo", "");
        Gson gson = new Gson();
        UserEntity customersEntity = gson.fromJson(userInfo, UserEntity.class);
        if(customersEntity==null)
            customersEntity=new UserEntity();
        return customersEntity;
    }
}
