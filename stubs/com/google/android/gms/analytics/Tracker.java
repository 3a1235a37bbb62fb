/*
 * Stand-in for a Google Analytics tracker (an outside service). It sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    /** Takes a hit (its Measurement Protocol parameters) and drops it. */
    public void send(Map<String, String> params) {
    }
}
