package com.alvinix.cisme.antitheft.uilib.base;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of the app's preference screens. Subclasses load their preferences in onCreate, after
 * super.onCreate has set up the preference manager.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    protected final void loadPreferences(int xmlRes) {
        addPreferencesFromResource(xmlRes);
    }

    protected final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }

    protected final String getPreferenceKey(int stringRes) {
        return getString(stringRes);
    }
}
