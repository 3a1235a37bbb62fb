/*
 * Robolectric test that walks the how-to-use list. For each of six rows it clicks the row and
 * builds the pager activity from the intent that click started. It checks that the pager opened on
 * the matching page, then follows that page's link to the web view with the how-to-use URL.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class How2UseActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void eachRowOpensItsTopicWhoseBottomLinkOpensTheHowToUsePage() {
        How2UseActivity list = Robolectric.buildActivity(How2UseActivity.class).setup().get();
        // rows and topics pair by index, and index i is also the pager page expected for row i;
        // for example, the third row, remote wipe, opens page 2.
        int[] rows = {R.id.linearLayoutRemoteLock, R.id.linearLayoutRemoteCapture, R.id.linearLayoutRemoteWipe,
                R.id.linearLayoutRemoteAlarm, R.id.linearLayoutLocate, R.id.linearLayoutDeviceAdmin};
        String[] topics = {"Remote lock", "Remote capture", "Remote wipe", "Remote alarm", "Locate", "Device administrator"};
        String url = list.getString(R.string.how_to_use_web_page_url);
        for (int i = 0; i < rows.length; i++) {
            list.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(list).getNextStartedActivity();
            assertEquals(How2UsePagerActivity.class.getName(), opened.getComponent().getClassName());

            // Robolectric records started intents without launching them, so the test builds the
            // pager itself from the captured intent.
            How2UsePagerActivity pager = Robolectric.buildActivity(How2UsePagerActivity.class, opened).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(i, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
            TextView link = (TextView) pager.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
            String text = link.getText().toString();
            // Each page's text starts with its topic and ends with the how-to-use URL.
            assertTrue(text.startsWith(topics[i]) && text.endsWith(url));

            link.performClick();
            Intent page = shadowOf(pager).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            // The link passes that same URL in the url extra.
            assertEquals(url, page.getStringExtra("url"));
        }
    }
}
