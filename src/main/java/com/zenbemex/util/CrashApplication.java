/*
 * Application subclass whose onCreate only calls the parent and adds no behaviour.
 */
package com.zenbemex.util;

import android.app.Application;

public class CrashApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
