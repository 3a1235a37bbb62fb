/*
 * Builds analytics hits as plain parameter maps and sends them through the application's app
 * tracker; trackScreen and trackEvent each fill a fresh map and pass it to the tracker that
 * appTracker looks up.
 */
package com.alvinix.cisme.antitheft.utils;

import android.content.Context;

import com.alvinix.cisme.antitheft.application.ComodoApplication;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen views and events through the application's app tracker.
 */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void trackScreen(Context context, String screenName) {
        Map<String, String> hit = new HashMap<String, String>();
        // The keys are Measurement Protocol parameters, and "&t" picks the hit type.
        hit.put("&t", "screenview");
        hit.put("&cd", screenName);
        appTracker(context).send(hit);
    }

    public static void trackEvent(Context context, String category, String action, String label, long value) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        // The value goes in as decimal text, so 5 is sent as "5".
        hit.put("&ev", String.valueOf(value));
        appTracker(context).send(hit);
    }

    /**
     * Casts the application context, so the app has to run as ComodoApplication; any other
     * Application class throws ClassCastException here.
     */
    private static Tracker appTracker(Context context) {
        return ((ComodoApplication) context.getApplicationContext()).getTracker(ComodoApplication.TrackerType.APP_TRACKER);
    }
}
