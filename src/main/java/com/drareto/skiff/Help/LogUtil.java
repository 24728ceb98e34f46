/*
 * Writes an info-level message to Android's log under the given tag.
 */
package com.drareto.skiff.Help;

import android.util.Log;

public class LogUtil {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
