/*
 * Builds the profile settings screen from pref_profile_settings and binds the first name, last
 * name and logged-in email preferences through PreferenceSummaries so their summaries show their
 * values. It also makes the change-password preference open a ChangePasswordDialogFragment when
 * clicked. The shared-preference change callback is empty, so a changed preference triggers
 * nothing here.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.alvinix.cisme.antitheft.uilib.base.BasePreferenceFragment;
import com.alvinix.cisme.comodolib.utils.PreferenceSummaries;
import com.alvinix.mobile.comodoantitheft.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class ProfileSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadPreferences(R.xml.pref_profile_settings);

        PreferenceSummaries.bindSummary(findPreferenceByKey(getPreferenceKey(R.string.edit_profile_first_name_key)));
        PreferenceSummaries.bindSummary(findPreferenceByKey(getPreferenceKey(R.string.edit_profile_last_name_key)));
        PreferenceSummaries.bindSummary(findPreferenceByKey(getPreferenceKey(R.string.edit_profile_loginned_email_key)));

        // Show the change password dialog when the preference is clicked
        findPreferenceByKey(getPreferenceKey(R.string.change_password_old_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public final boolean onPreferenceClick(Preference preference) {
                ChangePasswordDialogFragment passwordDialog = ChangePasswordDialogFragment.newInstance();
                // getFragmentManager returns null while the fragment is not attached, and in that
                // case the dialog is not shown.
                if (ProfileSettingsFragment.this.getFragmentManager() != null) {
                    passwordDialog.show(ProfileSettingsFragment.this.getFragmentManager(), "ProfileSettingsPrefPage");
                }
                // Returning false tells the framework the click was not fully handled, so the
                // preference's default click behavior can still run.
                return false;
            }
        });
    }

    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
