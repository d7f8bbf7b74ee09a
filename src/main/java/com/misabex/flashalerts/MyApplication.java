package com.misabex.flashalerts;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the receivers and services, which outlive their own contexts.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until Application.onCreate runs; anything that asks earlier gets null.
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
