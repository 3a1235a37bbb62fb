/*
 * Shows a four-page swipeable introduction and, from its last page, starts a device-admin request.
 * The activity hosts a ViewPager whose adapter builds one IntroPageFragment per page and passes it
 * a 1-based section number in its arguments. Each fragment picks its image, text and extra
 * controls from that number. Page changes recolor the theme. When any result for request code 1001
 * comes back, the activity clears the first-run flag, opens the login screen and closes itself.
 */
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

public class IntroActivity extends BaseThemedActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 1001 ends the intro, whatever resultCode says, so approval
        // and refusal both go on to the login screen and record that the first run is over.
        if (requestCode == 1001) {
            finish();
            startActivity(new Intent(this, AntitheftLoginActivity.class));
            AppPreferences.getInstance(this).editor.putBoolean("is_first_run_antitheft", false).commit();
            AnalyticsTracker.trackEvent(IntroActivity.this, "BUTTON_CLICK", "START_ACTIVITY",AntitheftLoginActivity.class.getSimpleName(),0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_intro);

        AnalyticsTracker.trackScreen(this,"IntroPage");

        // Starting colors match page 0. From then on the page listener below sets both slots to
        // the same dark shade.
        setThemeColors(R.color.primary_orange, R.color.primary_orange_dark);
        setupToolbar();
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(introPagerAdapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the first page is orange. Every other page sets both theme colors to the
                // dark white shade. Example: swiping from page 0 to 1 applies primary_white_dark
                // twice, and swiping back applies primary_orange_dark twice.
                if (position == 0) {
                    int color = R.color.primary_orange_dark;
                    setThemeColors(color, color);
                } else {
                    int color = R.color.primary_white_dark;
                    setThemeColors(color, color);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fixed four-page adapter. FragmentPagerAdapter keeps the fragments it has created in the
     * fragment manager, so getItem runs only for a page whose fragment does not exist yet.
     */
    public final class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Pager positions are 0-based but sections are 1-based: position 0 becomes section 1,
            // and position 3 becomes section 4, the page with the start button.
            return IntroPageFragment.newInstance(position + 1);
        }

        @Override
        public final int getCount() {
            // Must match the sections handled in IntroPageFragment.onCreateView. A fifth position
            // would become section 5 and get only the layout's default content.
            return 4;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return null;
        }
    }

    public static final class IntroPageFragment extends Fragment {
        /**
         * Every page's start button shares this listener. It hands the host activity to the
         * device-admin request.
         */
        private View.OnClickListener startClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                DeviceAdminHelper.requestDeviceAdmin(getActivity());
            }
        };

        /**
         * The section number is stored in the arguments Bundle rather than a field because
         * fragment arguments are restored when the fragment is recreated.
         */
        public static IntroPageFragment newInstance(int sectionNumber) {
            IntroPageFragment introPageFragment = new IntroPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("section_number", sectionNumber);
            introPageFragment.setArguments(bundle);
            return introPageFragment;
        }

        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
            // Each inflated page reports the same screen name as the activity, so IntroPage is
            // tracked once for the activity and again for each page.
            AnalyticsTracker.trackScreen(getActivity(),"IntroPage");
            ImageView bannerImage = (ImageView) rootView.findViewById(R.id.banner_image);
            TextView sectionLabel = (TextView) rootView.findViewById(R.id.section_label);
            ImageView footerImage = (ImageView) rootView.findViewById(R.id.footer_image);
            Button startButton = (Button) rootView.findViewById(R.id.start_to_use);
            TextView licenseAgreement = (TextView) rootView.findViewById(R.id.license_agreement);
            // The listener is attached on every page, but only section 4 makes the button visible.
            // Other pages leave it as the layout defines it.
            startButton.setOnClickListener(startClickListener);

            // Only section 1 sets a background color and white text. Sections 2 and 3 only swap
            // the banner, text and footer dot. A number outside 1 to 4 matches no branch and
            // returns the layout with only the listener attached.
            if (getArguments().getInt("section_number") == 1) {
                rootView.setBackgroundResource(R.color.primary_orange);
                bannerImage.setImageResource(R.drawable.anti_theft_intro);
                sectionLabel.setText(R.string.intro_1);
                sectionLabel.setTextColor(getResources().getColor(R.color.white));
                footerImage.setImageResource(R.drawable.dot1);
            } else if (getArguments().getInt("section_number") == 2) {
                bannerImage.setImageResource(R.drawable.intro1);
                sectionLabel.setText(R.string.intro_2);
                footerImage.setImageResource(R.drawable.dot2);
            } else if (getArguments().getInt("section_number") == 3) {
                bannerImage.setImageResource(R.drawable.intro3);
                sectionLabel.setText(R.string.intro_3);
                footerImage.setImageResource(R.drawable.dot3);
            } else if (getArguments().getInt("section_number") == 4) {
                bannerImage.setImageResource(R.drawable.intro4);
                sectionLabel.setText(R.string.intro_4);
                // Final page: the license text is parsed as HTML and given LinkMovementMethod so
                // its links respond to taps. The footer dot is removed and the start button
                // appears.
                licenseAgreement.setVisibility(View.VISIBLE);
                licenseAgreement.setText(Html.fromHtml(getString(R.string.license_agreement_info)));
                licenseAgreement.setMovementMethod(LinkMovementMethod.getInstance());
                footerImage.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
            }
            return rootView;
        }
    }
}
