/*
 * Application subclass whose onCreate publishes the application context and SDK level through
 * static fields, starts crash reporting and analytics, and registers a notification channel. Other
 * classes, StoragePaths among them, reach the context through getAppContext, which returns null
 * until onCreate has run. Analytics trackers are created lazily, one per type, and cached in a map
 * that getTracker guards with the instance lock.
 */
package com.alvinix.cisme.antitheft.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alvinix.mobile.antitheft.ComodoPimApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;

import java.util.HashMap;
import java.util.Map;

public class ComodoApplication extends ComodoPimApplication
{
    private static final String TAG = ComodoApplication.class.getSimpleName();
    
    public static int sdkVersion;
    
    private static Context appContext;
    
    public static Context getAppContext()
    {
        return appContext;
    }
    
    public static enum TrackerType
    {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    /**
     * Holds one entry per tracker type; containsKey is checked rather than the value, so a cached
     * null still counts and is not rebuilt on later calls.
     */
    private Map<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    synchronized public final Tracker getTracker(TrackerType trackerType)
    {
        if (!trackers.containsKey(trackerType))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);
    
            // Only the app tracker is created; other types map to null
            Tracker t = null;
            if (trackerType == TrackerType.APP_TRACKER)
                t = analytics.newTracker("UA-XXXXXXX-X");
    
            trackers.put(trackerType, t);
        }

        return trackers.get(trackerType);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        appContext = getApplicationContext();
        
        sdkVersion = Build.VERSION.SDK_INT;
        
        //Mint for Android
        Mint.enableDebug();
        Mint.initAndStartSession(appContext, "YOUR_MINT_API_KEY");
    
        GoogleAnalytics.getInstance(appContext).newTracker("UA-XXXXXXX-X");
    
        // Notification channels exist only from API 26, so older versions skip this step; the
        // channel id is "lock" and its importance is high.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("lock", "lock the device", importance);
            
            mChannel.setDescription("Anti-Theft lock service is running ");
            
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            
            notificationManager.createNotificationChannel(mChannel);
        }
        
        try
        {
            // Loads and initializes the AsyncTask class here in onCreate, on the main thread; if
            // the class is missing, the error is only logged.
            Class.forName("android.os.AsyncTask");
            
        }
        catch (ClassNotFoundException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
