package com.zenbemex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Keeps the application context in a static field and initialises Fresco before any drawee view
 * can be used.
 */
public class zenbeMexApplication extends Application{

    private static Context mContext;
    private static final String TAG = "zenbeMexApplication";

    @Override
    public void onCreate() {
        Context context=getApplicationContext();
        Fresco.initialize(context);
        mContext = getApplicationContext();
        if (mContext == null) {
            Log.d(TAG, "onCreate() called with context==null");
        }
        super.onCreate();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
