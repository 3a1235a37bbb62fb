/*
 * Builds the about screen from one layout. onCreateView inflates it, then calls the subclass's
 * setupContent and setupListeners in that order; the protected helpers act on the inflated root,
 * so they work only from those calls or later. The init helpers make their view visible and fill
 * or wire it, while the set...Text helpers only change text and leave visibility as it is.
 */
package com.alvinix.cisme.comodolib.uilib.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.cisme.comodolib.R;
import com.alvinix.cisme.comodolib.utils.ShareHelper;

/**
 * The about screen. Its sections stay hidden until a subclass's setupContent shows and fills
 * them; setupListeners then wires the buttons the subclass handles.
 */
public abstract class AboutUsBaseFragment extends Fragment {
    private View rootView;
    private String packageName;

    protected abstract void setupContent();

    protected abstract void setupListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        setupContent();
        setupListeners();
        return rootView;
    }

    private View show(int id) {
        View view = rootView.findViewById(id);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    protected final void initHeader() {
        // The icon and label come from the running app's own ApplicationInfo, not from
        // packageName.
        PackageManager packageManager = getActivity().getPackageManager();
        ((ImageView) show(R.id.about_header)).setImageDrawable(getActivity().getApplicationInfo().loadIcon(packageManager));
    }

    protected final void initAppName() {
        PackageManager packageManager = getActivity().getPackageManager();
        ((TextView) show(R.id.about_app_name)).setText(getActivity().getApplicationInfo().loadLabel(packageManager));
    }

    protected final void setVersionText(String text) {
        ((TextView) rootView.findViewById(R.id.about_version)).setText(text);
    }

    protected final void initSupportSection() {
        show(R.id.support_btn);
    }

    protected final void initSocialSection() {
        show(R.id.about_social_section);
    }

    protected final void initLocalizeSection() {
        show(R.id.localize_txt);
    }

    protected final void setWebsiteText(String text) {
        ((TextView) rootView.findViewById(R.id.about_website)).setText(text);
    }

    protected final void setCopyrightText(String text) {
        ((TextView) rootView.findViewById(R.id.about_copyright)).setText(text);
    }

    /**
     * The package whose store page the rate section opens.
     */
    protected final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    protected final void initRateSection() {
        // packageName is read at tap time, so setPackageName may come before or after this call,
        // as long as it precedes the tap.
        show(R.id.about_rate_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareHelper.rateApp(getActivity(), packageName);
            }
        });
    }

    /**
     * One listener serves all four views, so it has to tell them apart by view id; this doesn't
     * make any of them visible.
     */
    protected final void setButtonClickListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.support_btn).setOnClickListener(listener);
        rootView.findViewById(R.id.fb_btn).setOnClickListener(listener);
        rootView.findViewById(R.id.gplus_btn).setOnClickListener(listener);
        rootView.findViewById(R.id.localize_txt).setOnClickListener(listener);
    }
}
