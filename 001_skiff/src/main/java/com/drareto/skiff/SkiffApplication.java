package com.drareto.skiff;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the helpers that take none, such as SQLiteUtils.
 */
public class SkiffApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
