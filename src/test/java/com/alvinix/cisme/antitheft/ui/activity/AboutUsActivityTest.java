/*
 * Checks the about screen: its version text and header image, links that open WebviewActivity with
 * a URL, a rate button that views the app's store page, and the support mail. Each click is read
 * back as the shadow activity's next started activity. Mail handlers are added to the shadow
 * package manager between clicks, changing which mail intent the support button builds.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    private AboutUsActivity activity;

    @Before
    public void setUp() {
        Singletons.reset();
        activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void installMailApp(String name, IntentFilter filter) throws Exception {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName("org.example.mail", name);
        packages.addActivityIfNotPresent(component);
        // CATEGORY_DEFAULT is added because implicit activity resolution only matches filters that
        // carry the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void showsVersionAndOpensWebPagesAndStorePage() {
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        // The drawable's source resource ID shows the header uses the launcher icon.
        assertEquals(R.drawable.ic_launcher, shadowOf(((ImageView) activity.findViewById(R.id.about_header)).getDrawable()).getCreatedFromResId());
        int[] links = {R.id.fb_btn, R.id.gplus_btn, R.id.localize_txt};
        String[] pages = {"facebook.com", "plus.google.com", "docs.google.com/forms"};
        // links and pages are parallel arrays: index i pairs a view with a text its URL must
        // contain.
        for (int i = 0; i < links.length; i++) {
            Intent page = click(links[i]);
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").contains(pages[i]));
        }
        Intent store = click(R.id.about_rate_btn);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.alvinix.mobile.comodoantitheft", store.getDataString());
    }

    @Test
    public void supportMailCarriesSubjectAndDeviceDetails() throws Exception {
        // With no mail handler installed, the support button starts nothing.
        assertNull(click(R.id.support_btn));

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("message/rfc822");
        installMailApp("Send", send);
        // With a SEND handler for message/rfc822, the started intent wraps the mail in
        // EXTRA_INTENT, so the mail itself is read from there.
        Intent mail = click(R.id.support_btn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@antitheft.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        installMailApp("SendTo", sendTo);
        // Once a mailto SENDTO handler is also present, the mail carries the address in a mailto
        // URI, plus a subject with the version and device details in the text.
        mail = click(R.id.support_btn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@antitheft.example", mail.getData().getSchemeSpecificPart());
        assertEquals("[Anti-Theft][Version 1.0] Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String details = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(details.contains("[Device model]: " + Build.MODEL) && details.contains("[Device vendor]: " + Build.MANUFACTURER));
    }
}
