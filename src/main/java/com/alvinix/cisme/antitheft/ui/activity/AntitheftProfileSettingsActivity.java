/*
 * Hosts the profile settings screen: inflates its layout, logs the screen for analytics, sets up
 * the base-class toolbar and places a ProfileSettingsFragment in the container.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alvinix.cisme.antitheft.ui.fragment.ProfileSettingsFragment;
import com.alvinix.cisme.antitheft.uilib.base.BaseThemedActivity;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.mobile.comodoantitheft.R;

public class AntitheftProfileSettingsActivity extends BaseThemedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_profile_settings);
		AnalyticsTracker.trackScreen(this, "AntitheftProfileSettingsPage");
		setupToolbar();

		FragmentManager fm = getSupportFragmentManager();
		// A fragment is built on every creation but attached only on a first start; after
		// recreation it is discarded.
		Fragment fragment = new ProfileSettingsFragment();
		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			fm.beginTransaction().add(R.id.layoutProfileSettingsContainer, fragment).commit();
		}
	}
}
