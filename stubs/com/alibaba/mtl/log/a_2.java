// Stand-in for the analytics SDK class com.alibaba.mtl.log.a_2 for this project: a plain
// stand-in whose getContext() answers the application context, found without any setter through
// ActivityThread.currentApplication().
package com.alibaba.mtl.log;

import android.content.Context;

public class a_2 {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
