/*
 * Stand-in for a Google Analytics tracker (an outside service). It sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
