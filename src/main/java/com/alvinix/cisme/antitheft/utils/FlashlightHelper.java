package com.alvinix.cisme.antitheft.utils;

import android.content.Context;
import android.hardware.Camera;
import android.location.LocationManager;
import android.util.Log;

/**
 * Turns the camera's torch off when the device gets locked, and tells whether GPS is on.
 */
public final class FlashlightHelper {

    /** Screen name under which the map's enable-GPS dialog is tracked. */
    public static final String SCREEN_NAME = "Enable GPS Dialog";

    private static FlashlightHelper instance;

    private FlashlightHelper() {
    }

    public static synchronized FlashlightHelper getInstance() {
        if (instance == null) {
            instance = new FlashlightHelper();
        }
        return instance;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Opening the camera takes the torch from whoever lit it; its flash is then set off. */
    @SuppressWarnings("deprecation")
    public void turnOff() {
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e("FlashlightHelper", "torch not turned off", e);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
