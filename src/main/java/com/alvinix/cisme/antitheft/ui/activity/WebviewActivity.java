/*
 * Shows a web page inside the app. onCreate takes the URL from the launching intent's "url" extra,
 * or falls back to a built-in login page, then configures a WebView and loads the page.
 * ProgressWebViewClient keeps link navigation inside the same WebView and shows the progress bar
 * from the start of each page load until it finishes. onBackPressed steps back through the page
 * history. When there is no earlier page, it asks with a yes/no dialog before finishing the
 * activity.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.antitheft.utils.ConfirmDialog;
import com.alvinix.mobile.comodoantitheft.R;

// Web view for AntiTheft website
public class WebviewActivity extends AppCompatActivity {
    /**
     * This instance's WebView; onBackPressed steps back through its history.
     */
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Links page loads to the activity's progressBar, so it must be installed after onCreate has
     * assigned that field.
     */
    private final class ProgressWebViewClient extends WebViewClient {
        private ProgressWebViewClient() {
        }

        /**
         * Loading the URL into the same view and returning true keeps navigation in the app
         * instead of handing the link to another app.
         */
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);
        }

        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            // At the first page, Yes finishes the activity and No only closes the dialog, so the
            // page stays on screen.
            ConfirmDialog dialog = ConfirmDialog.create();
            dialog.positiveTextId = R.string.yes;
            dialog.positiveListener = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                    finish();
                }
            };
            dialog.negativeTextId = R.string.no;
            dialog.negativeListener = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            };
            dialog.show(getSupportFragmentManager(), "WebviewPage");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, which is why this call comes
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_antitheft_guest_login);
        AnalyticsTracker.trackScreen(this, "WebviewPage");
        this.progressBar = (ProgressBar) findViewById(R.id.guest_login_progress_bar);
        String url = getIntent().getStringExtra("url");
        // A launch with no "url" extra opens the default login page.
        if (url == null) {
            url = "https://service.example/index.php?page=login";
        }
        webView = (WebView) findViewById(R.id.guest_login_page);
        // Install the client before loadUrl so that the first page load already drives the
        // progress bar.
        webView.setWebViewClient(new ProgressWebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }
}
