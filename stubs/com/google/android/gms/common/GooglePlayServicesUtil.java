/*
 * Stand-in for the Google Play services check (part of the sign-in stand-in, see
 * GoogleApiClient): the stand-ins are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
