package com.alvinix.mobile.antitheft;

import android.app.Application;
import android.content.Context;

import com.alvinix.AntiTheftSettings;

/**
 * The Class ComodoPimApplication.
 * 
 */
public class ComodoPimApplication extends Application {

    /** The context. */
    private static Context context;

    /**
     * Gets the context.
     * 
     * @return the context
     */
    public static Context getContext() {
	return context;
    }

    public static AntiTheftSettings getSettings() {
	return AntiTheftSettings.getInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
	ComodoPimApplication.context = getApplicationContext();

	super.onCreate();
    }
}
