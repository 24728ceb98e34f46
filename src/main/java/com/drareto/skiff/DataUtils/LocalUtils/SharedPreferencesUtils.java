/*
 * Reads and writes the app's private "skiff" preferences: the chapter list's order as a string and
 * each settings row's choice as an int.
 */
package com.drareto.skiff.DataUtils.LocalUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String DATA_SORT = "dataSort";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("skiff", Context.MODE_PRIVATE);
    }

    /** The chapter list's order, 正 or 反. */
    public static void writeDataSort(String sort, Context context) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences(context).edit().putString(DATA_SORT, sort).apply();
    }

    public static String readDataSort(Context context) {
        return preferences(context).getString(DATA_SORT, null);
    }

    /** A settings row's choice: the index into its string array. */
    public static void writeSetting(String key, int which, Context context) {
        preferences(context).edit().putInt(key, which).apply();
    }

    public static int readSetting(String key, Context context) {
        // A row that was never chosen reads as 0, the first item of its array.
        return preferences(context).getInt(key, 0);
    }
}
