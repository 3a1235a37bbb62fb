package com.alvinix.cisme.comodolib.utils;

import android.support.v7.preference.Preference;

/**
 * Shows a preference's stored value as its summary.
 */
public final class PreferenceSummaries {
    private PreferenceSummaries() {
    }

    private static final Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object value) {
            preference.setSummary(value.toString());
            return true;
        }
    };

    /**
     * The preference must be attached to its screen. Its summary shows the stored value now and
     * each value the user enters later.
     */
    public static void bindSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryUpdater);
        summaryUpdater.onPreferenceChange(preference, preference.getSharedPreferences().getString(preference.getKey(), ""));
    }
}
