/*
 * Application subclass that saves the application context in a static field during onCreate. Other
 * code can then reach it through getContext without holding a Context of its own.
 */
package com.zenbemex.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class App extends Application {

    private static final String TAG = "App";
    public static Context context;
    public static Map<String, Long> map;

    public void onCreate(){
        // Assigned before super.onCreate. getContext returns null until this line has run.
        context=this.getApplicationContext();
        if (context == null) {
            Log.d(TAG, "onCreate() called with context==null");
        }
        Log.d(TAG, "onCreate() called with "
            );
        super.onCreate();
    }

    public static  Context getContext(){
        return context;
    }

}
