/*
 * Both methods only start activities: shareText wraps a plain-text send in a system chooser, and
 * rateApp opens the store page through AppStoreLauncher with no referrer.
 */
package com.alvinix.cisme.comodolib.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sharing and rating the app.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void shareText(Context context, String chooserTitle, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void rateApp(Context context, String packageName) {
        AppStoreLauncher.openStorePage(context, packageName, null);
    }
}
