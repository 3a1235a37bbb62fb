/*
 * Shows the help screen: it sets the layout, colours the toolbar orange and puts HowToUseFragment
 * into its container.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import android.os.Bundle;

import com.alvinix.cisme.antitheft.ui.fragment.HowToUseFragment;
import com.alvinix.cisme.antitheft.uilib.base.BaseThemedActivity;
import com.alvinix.mobile.comodoantitheft.R;

/**
 * Hosts HowToUseFragment, the list of help topics.
 */
public class How2UseActivity extends BaseThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_how2use);

        setThemeColors(R.color.primary_orange, R.color.primary_orange_dark);
        setupToolbar();

        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HowToUseFragment()).commit();
        }
    }
}
