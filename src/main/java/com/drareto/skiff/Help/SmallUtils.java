package com.drareto.skiff.Help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmallUtils {
    private static final SmallUtils INSTANCE = new SmallUtils();

    public static SmallUtils getInstance() {
        return INSTANCE;
    }

    /** context is the application context, so the browser starts in a new task. */
    public void openBrowser(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
