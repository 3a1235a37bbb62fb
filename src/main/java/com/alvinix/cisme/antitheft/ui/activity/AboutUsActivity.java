package com.alvinix.cisme.antitheft.ui.activity;

import android.os.Bundle;

import com.alvinix.cisme.antitheft.uilib.base.BaseThemedActivity;
import com.alvinix.cisme.antitheft.ui.fragment.AboutUsFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.mobile.comodoantitheft.R;

public class AboutUsActivity extends BaseThemedActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_us);

        AnalyticsTracker.trackScreen(this, "AboutUsPage");

        setThemeColors(R.color.primary_orange, R.color.primary_orange_dark);
        setupToolbar();

        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new AboutUsFragment()).commit();
        }
    }
}
