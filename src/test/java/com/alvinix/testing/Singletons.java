/*
 * Clears, by reflection, the static instance fields of several app classes and one Firebase class,
 * so each is null again before the app's code reaches it under a fresh Application; it also resets
 * the login activity's static loginMode to 1.
 */
package com.alvinix.testing;

import com.alvinix.AntiTheftSettings;
import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.antitheft.camera.CameraManager;
import com.alvinix.cisme.antitheft.ui.activity.AntitheftLoginActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alvinix.cisme.antitheft.utils.FlashlightHelper;

import org.robolectric.util.ReflectionHelpers;

/** Robolectric gives each test a new Application, while the app's singletons outlive it. */
public final class Singletons {
    private Singletons() {
    }

    /**
     * Fields are found by name as strings, so renaming one of them in the app makes this throw at
     * run time instead of failing to compile.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "instance", null);
        ReflectionHelpers.setStaticField(CameraManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FlashlightHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AntiTheftSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(AntitheftLoginActivity.class, "loginMode", 1);
    }
}
