package com.alvinix.cisme.antitheft.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.uilib.base.BaseThemedActivity;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.antitheft.utils.DeviceAdminHelper;
import com.alvinix.mobile.comodoantitheft.R;

/**
 * Onboarding screen: a four-page pager whose last page asks for device admin. Leaving it marks
 * first run as done.
 */
public class IntroActivity extends BaseThemedActivity {

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Any result for request code 1001 ends the intro, whatever the result code is, so
        // declining device admin still leads to login.
        if (i == 1001) {
            finish();
            startActivity(new Intent(this, AntitheftLoginActivity.class));
            // commit() writes synchronously, so the first-run flag is stored before this method
            // returns.
            AppPreferences.getInstance(this).editor.putBoolean("is_first_run_antitheft", false).commit();
            AnalyticsTracker.trackEvent(IntroActivity.this, "BUTTON_CLICK", "START_ACTIVITY",AntitheftLoginActivity.class.getSimpleName(),0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_intro);

        AnalyticsTracker.trackScreen(this,"IntroPage");

        setThemeColors(R.color.primary_orange, R.color.primary_orange_dark);
        setupToolbar();
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(introPagerAdapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 has an orange background (section 1), so it keeps orange bars. Every
                // other page uses the white-dark colour.
                if (i == 0) {
                    int color = R.color.primary_orange_dark;
                    setThemeColors(color, color);
                } else {
                    int color = R.color.primary_white_dark;
                    setThemeColors(color, color);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public final class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Positions 0..3 become section numbers 1..4, which onCreateView branches on.
            return IntroPageFragment.newInstance(position + 1);
        }

        @Override
        public final int getCount() {
            // Must match the four section branches in IntroPageFragment.onCreateView.
            return 4;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return null;
        }
    }

    public static final class IntroPageFragment extends Fragment {
        /**
         * Attached on every page, but only section 4 explicitly makes the start button visible.
         */
        private View.OnClickListener startClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                DeviceAdminHelper.requestDeviceAdmin(getActivity());
            }
        };

        /**
         * The section number goes in the arguments bundle so it is kept when the system recreates
         * the fragment.
         */
        public static IntroPageFragment newInstance(int i) {
            IntroPageFragment introPageFragment = new IntroPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("section_number", i);
            introPageFragment.setArguments(bundle);
            return introPageFragment;
        }

        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View inflate = layoutInflater.inflate(R.layout.fragment_intro, viewGroup, false);
            AnalyticsTracker.trackScreen(getActivity(),"IntroPage");
            ImageView imageView = (ImageView) inflate.findViewById(R.id.banner_image);
            TextView textView = (TextView) inflate.findViewById(R.id.section_label);
            ImageView imageView2 = (ImageView) inflate.findViewById(R.id.footer_image);
            Button button = (Button) inflate.findViewById(R.id.start_to_use);
            TextView textView2 = (TextView) inflate.findViewById(R.id.license_agreement);
            button.setOnClickListener(startClickListener);

            // A section number outside 1..4 leaves the inflated layout unchanged.
            if (getArguments().getInt("section_number") == 1) {
                inflate.setBackgroundResource(R.color.primary_orange);
                imageView.setImageResource(R.drawable.anti_theft_intro);
                textView.setText(R.string.intro_1);
                textView.setTextColor(getResources().getColor(R.color.white));
                imageView2.setImageResource(R.drawable.dot1);
            } else if (getArguments().getInt("section_number") == 2) {
                imageView.setImageResource(R.drawable.intro1);
                textView.setText(R.string.intro_2);
                imageView2.setImageResource(R.drawable.dot2);
            } else if (getArguments().getInt("section_number") == 3) {
                imageView.setImageResource(R.drawable.intro3);
                textView.setText(R.string.intro_3);
                imageView2.setImageResource(R.drawable.dot3);
            } else if (getArguments().getInt("section_number") == 4) {
                imageView.setImageResource(R.drawable.intro4);
                textView.setText(R.string.intro_4);
                textView2.setVisibility(View.VISIBLE);
                // The string is parsed as HTML. LinkMovementMethod is what makes its links respond
                // to taps.
                textView2.setText(Html.fromHtml(getString(R.string.license_agreement_info)));
                textView2.setMovementMethod(LinkMovementMethod.getInstance());
                imageView2.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
            return inflate;
        }
    }
}
