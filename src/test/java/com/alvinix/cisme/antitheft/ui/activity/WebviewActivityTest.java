/*
 * Robolectric tests for the web view screen; start builds the activity with an optional url extra,
 * and page finds its WebView. The first test checks what gets loaded and that the progress bar
 * follows the page client's start and finish callbacks. The second checks that back steps through
 * history first and, once it can no longer go back, asks before closing.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    private WebviewActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class);
        // A null url leaves the extra out, which the first test uses to reach the default page.
        if (url != null)
            intent.putExtra("url", url);
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    private static WebView page(WebviewActivity activity) {
        return (WebView) activity.findViewById(R.id.guest_login_page);
    }

    @Test
    public void loadsItsUrlWithProgressUntilThePageFinishes() {
        WebviewActivity activity = start("https://example.org/help");
        WebView page = page(activity);
        assertEquals("https://example.org/help", shadowOf(page).getLastLoadedUrl());

        View progress = activity.findViewById(R.id.guest_login_progress_bar);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The client callbacks are called by hand, since Robolectric's WebView does not load pages
        // or fire them.
        client.onPageStarted(page, "https://example.org/help", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(page, "https://example.org/help");
        assertEquals(View.GONE, progress.getVisibility());

        // Without a url extra the screen loads a page ending with the login query.
        assertTrue(shadowOf(page(start(null))).getLastLoadedUrl().endsWith("index.php?page=login"));
    }

    @Test
    public void backGoesThroughHistoryThenAsksBeforeClosing() {
        WebviewActivity activity = start("https://example.org/a");
        WebView page = page(activity);
        // Returning true means the client handles the navigation, and the same view must then have
        // loaded the new URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/b"));
        assertEquals("https://example.org/b", shadowOf(page).getLastLoadedUrl());
        // Two history entries give the view a page to go back to on the first press.
        shadowOf(page).pushEntryToHistory("https://example.org/a");
        shadowOf(page).pushEntryToHistory("https://example.org/b");

        activity.onBackPressed();
        // The first back press steps back in the page instead of closing.
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // The next press shows a confirm dialog; negative dismisses it and keeps the activity
        // open.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Positive on a fresh confirm dialog finishes the activity.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
