package com.alvinix.cisme.antitheft.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.alvinix.cisme.comodolib.uilib.about.AboutUsBaseFragment;
import com.alvinix.cisme.comodolib.utils.AppStoreLauncher;
import com.alvinix.cisme.comodolib.utils.UrlLauncher;
import com.alvinix.mobile.comodoantitheft.R;

public final class AboutUsFragment extends AboutUsBaseFragment {
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public final void onClick(View v) {
            // Any other view id falls to default and does nothing.
            switch (v.getId()) {
                case R.id.localize_txt:
                    UrlLauncher.openUrl(AboutUsFragment.this.getActivity(), "https://docs.google.com/forms/d/FORM_ID/viewform");
                    break;
                case R.id.support_btn:
                    Context context = AboutUsFragment.this.getActivity();
                    String supportEmail = AboutUsFragment.this.getString(R.string.about_us_e_mail);
                    // Builds a subject of the form "[<app name>][<version text>] <support text>",
                    // where the version text is the about_us_version string filled with the
                    // installed version name.
                    String subject = "[" + AboutUsFragment.this.getString(R.string.app_name) + "][" + String.format(AboutUsFragment.this.getString(R.string.about_us_version, AppStoreLauncher.getVersionName(AboutUsFragment.this.getActivity(), AboutUsFragment.this.getActivity().getPackageManager()))) + "] " + AboutUsFragment.this.getString(R.string.support);
                    try {
                        // First tries a mailto SENDTO intent, which only email apps match. If no
                        // activity handles it, the code falls back to a generic SEND of type
                        // message/rfc822 that carries the address in EXTRA_EMAIL.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", supportEmail, null));
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("message/rfc822");
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
                        PackageManager packageManager = context.getPackageManager();
                        if (intent.resolveActivity(packageManager) == null) {
                            if (sendIntent.resolveActivity(packageManager) == null) {
                                // When neither intent resolves, this exception jumps to the catch,
                                // which only logs it, so no chooser appears.
                                throw new Exception();
                            }
                            intent = sendIntent;
                        }
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        String osVersionLine = "[" + context.getString(com.alvinix.cisme.comodolib.R.string.os_version) + "]: " + Build.VERSION.RELEASE + "\n";
                        String deviceModelLine = "[" + context.getString(com.alvinix.cisme.comodolib.R.string.device_model) + "]: " + Build.MODEL + "\n";
                        // The body has three lines: OS release, device model and manufacturer,
                        // each after a bracketed label from the library strings.
                        StringBuilder body = new StringBuilder(osVersionLine).append(deviceModelLine).append("[");
                        body.append(context.getString(com.alvinix.cisme.comodolib.R.string.device_vendor)).append("]: ").append(Build.MANUFACTURER);
                        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
                        // The empty string gives the chooser no title.
                        context.startActivity(Intent.createChooser(intent, ""));
                    } catch (Exception e) {
                        Log.e("WebViewUtil", e.getMessage(), e);
                    }
                    break;
                case R.id.fb_btn:
                    UrlLauncher.openUrl(AboutUsFragment.this.getActivity(), "https://www.facebook.com/ExampleMobile");
                    break;
                case R.id.gplus_btn:
                    UrlLauncher.openUrl(AboutUsFragment.this.getActivity(), "https://plus.google.com/u/0/communities/000000000000000000000");
                    break;
                default:
                    return;
            }
        }
    };

    protected final void setupContent() {
        initHeader();
        initAppName();
        // The version line is the same formatted string that the support email's subject uses.
        setVersionText(String.format(getString(R.string.about_us_version, AppStoreLauncher.getVersionName(getActivity(), getActivity().getPackageManager()))));
        initSupportSection();
        initSocialSection();
        initLocalizeSection();
        setWebsiteText(getString(R.string.about_us_website));
        setCopyrightText(getString(R.string.about_us_copyright));
        setPackageName(getActivity().getPackageName());
        initRateSection();
    }

    protected final void setupListeners() {
        setButtonClickListener(this.clickListener);
    }
}
