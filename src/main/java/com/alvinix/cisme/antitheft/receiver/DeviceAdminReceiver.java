/*
 * Handles device-admin events. When the user asks to remove admin rights while a login password is
 * stored, the lock screen is shown over the request. When admin is enabled after the first run, an
 * overlay explains how to disable it and offers an OK button that dismisses it.
 */
package com.alvinix.cisme.antitheft.receiver;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.control.AntitheftLockViewController;
import com.alvinix.mobile.comodoantitheft.R;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
    private static final String TAG = "DeviceAdminReceiver";

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        String currentPassword = AppPreferences.getInstance(context).getLoginnedPassword();
        // With no stored password there is nothing to guard, so an empty warning text is returned
        // and no lock appears.
        if (currentPassword.equals("")) {
            return "";
        }
        AntitheftLockViewController lockScreen = new AntitheftLockViewController(context);
        lockScreen.show(AppPreferences.getInstance(context).getLockMessage(), null);
        // Once the lock is shown, the base class's default warning is returned.
        return super.onDisableRequested(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        if (!AppPreferences.getInstance(context).isFirstRun()) {
            AntitheftLockViewController lockScreen = new AntitheftLockViewController(context);
            String deviceAdminHint = context.getResources().getString(R.string.device_admin_how_to_disable);
            if (deviceAdminHint != null) {
                lockScreen.messageView.setText(deviceAdminHint);
            } else {
                lockScreen.messageView.setText(R.string.antitheft_device_locked);
            }
            // The overlay is a notice rather than a lock: the password field is hidden and the
            // button only dismisses the view.
            lockScreen.passwordInput.setVisibility(View.GONE);
            lockScreen.unlockButton.setText(R.string.ok_uppercase);
            lockScreen.unlockButton.setOnClickListener(new AntitheftLockViewController.LockDismissListener(lockScreen));
            // The view is added to the window manager directly instead of through show.
            lockScreen.windowManager.addView(lockScreen.lockView, lockScreen.layoutParams);
        }
    }
}
