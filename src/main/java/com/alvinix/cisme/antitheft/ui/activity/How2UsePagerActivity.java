/*
 * Pages through the help topics in a ViewPager, with one HelpFragment per entry of TOPIC_LAYOUTS.
 * Each page gets its layout id as the "fragment_type" argument, and the pager opens at the
 * intent's "index" extra, or 0 without it.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alvinix.cisme.antitheft.ui.fragment.help.common.HelpFragment;
import com.alvinix.cisme.antitheft.uilib.base.BaseThemedActivity;
import com.alvinix.mobile.comodoantitheft.R;

/**
 * Pages through the help topics, starting at the one whose row was clicked ("index").
 */
public class How2UsePagerActivity extends BaseThemedActivity {
    /**
     * One page per topic row of HowToUseFragment, in the rows' order.
     */
    private static final int[] TOPIC_LAYOUTS = {R.layout.fragment_help_remote_lock, R.layout.fragment_help_remote_capture,
            R.layout.fragment_help_remote_wipe, R.layout.fragment_help_remote_alarm, R.layout.fragment_help_locate,
            R.layout.fragment_help_device_admin};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_how2use_pager);

        setThemeColors(R.color.primary_orange, R.color.primary_orange_dark);
        setupToolbar();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle arguments = new Bundle();
                // The page knows its topic only by this layout id; position 2, for example, gets
                // TOPIC_LAYOUTS[2].
                arguments.putInt("fragment_type", TOPIC_LAYOUTS[position]);
                HelpFragment page = new HelpFragment();
                page.setArguments(arguments);
                return page;
            }

            @Override
            public int getCount() {
                // The page count is the array's length, so every position the adapter asks for
                // indexes TOPIC_LAYOUTS within range.
                return TOPIC_LAYOUTS.length;
            }
        });
        // ViewPager clamps an index past the last page to the last topic.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
