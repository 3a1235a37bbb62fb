/*
 * Starts the in-app WebviewActivity with the address under the extra key "url", so that activity
 * must read the same key.
 */
package com.alvinix.cisme.comodolib.utils;

import android.content.Context;
import android.content.Intent;

import com.alvinix.cisme.antitheft.ui.activity.WebviewActivity;

/**
 * Opens web pages inside the app.
 */
public final class UrlLauncher {
    private UrlLauncher() {
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
