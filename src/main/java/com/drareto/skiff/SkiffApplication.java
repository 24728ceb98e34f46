package com.drareto.skiff;

import android.app.Application;
import android.content.Context;

import com.drareto.skiff.DataUtils.LocalUtils.SharedPreferencesUtils;
import com.drareto.skiff.View.Fragment.About.SettingsBetaFragment;

/**
 * Holds the application context for the helpers that take none, such as SQLiteUtils, and
 * applies the stored theme choice at start.
 */
public class SkiffApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SettingsBetaFragment.applyTheme(SharedPreferencesUtils.readSetting(SettingsBetaFragment.THEME, this));
    }

    public static Context getContext() {
        return context;
    }
}
