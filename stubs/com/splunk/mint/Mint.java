/*
 * Stand-in for the Mint crash-reporting SDK (an outside service, not served by the registry).
 * Only the members the app calls; it reports nothing.
 */
package com.splunk.mint;

import android.content.Context;

public final class Mint {
    private Mint() {
    }

    public static void enableDebug() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
