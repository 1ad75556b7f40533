/*
 * Small string and screen-unit helpers that need no state.
 */
package com.syvaren.cps.shopping.utils;

import android.content.Context;
import android.text.TextUtils;

public class NormalUtil {

    public static boolean isNull(String string){
        // The text "null" is treated as empty too.
        return TextUtils.isEmpty(string)||string.equals("null");
    }
    public static int dip2px(Context context, float dipValue) {
    	 // Adding 0.5 before the int cast rounds to the nearest value: at density 1.5, 10.4dp
    	 // gives 15.6 + 0.5 = 16.1, which becomes 16 px.
    	 if(context==null) return (int) (1 * dipValue + 0.5f);
    	final float scale = context.getResources().getDisplayMetrics().density;
    	return (int) (dipValue * scale + 0.5f);
    	}
}
