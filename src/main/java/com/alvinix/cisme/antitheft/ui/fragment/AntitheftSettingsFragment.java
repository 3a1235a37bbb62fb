/*
 * Shows the general preference screen from pref_general and passes the lock-message preference,
 * found by its key, to PreferenceSummaries.bindSummary.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.os.Bundle;

import com.alvinix.cisme.antitheft.uilib.base.BasePreferenceFragment;
import com.alvinix.cisme.comodolib.utils.PreferenceSummaries;
import com.alvinix.mobile.comodoantitheft.R;

public class AntitheftSettingsFragment extends BasePreferenceFragment {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferences(R.xml.pref_general);
        PreferenceSummaries.bindSummary(findPreferenceByKey(getPreferenceKey(R.string.lock_settings_lock_message_key)));
    }
}
