/*
 * Inflates the layout whose resource id arrives in the "fragment_type" argument. It styles its
 * bottom link text bold-italic from the last "http" to the end, and when the link is tapped it
 * opens the how-to-use page and logs an analytics event. Every layout passed in must contain a
 * textViewBottomLink view.
 */
package com.alvinix.cisme.antitheft.ui.fragment.help.common;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.cisme.antitheft.ui.activity.WebviewActivity;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.comodolib.utils.UrlLauncher;
import com.alvinix.mobile.comodoantitheft.R;

/**
 * Shows the layout passed in the "fragment_type" argument; its bottom link opens the how-to-use page.
 */
public final class HelpFragment extends Fragment {
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            // Only the bottom link uses this listener; any other id does nothing.
            switch (view.getId()) {
                case R.id.textViewBottomLink:
                    UrlLauncher.openUrl(HelpFragment.this.getActivity(), HelpFragment.this.getString(R.string.how_to_use_web_page_url));
                    AnalyticsTracker.trackEvent(HelpFragment.this.getActivity(), "BUTTON_CLICK", "START_ACTIVITY", WebviewActivity.class.getSimpleName() + ": " + HelpFragment.this.getString(R.string.how_to_use_web_page_url), 0);
                    return;
                default:
                    return;
            }
        }
    };

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the argument is missing, getInt returns 0, which is not a valid layout resource, so
        // inflation fails.
        int fragmentLayoutId = getArguments().getInt("fragment_type");
        View view = inflater.inflate(fragmentLayoutId, container, false);

        TextView bottomLink = view.findViewById(R.id.textViewBottomLink);
        String text = bottomLink.getText().toString();

        // Building the SpannableString from getText keeps any spans already on the text, while the
        // plain string is used only to find the index.
        SpannableString ss = new SpannableString(bottomLink.getText());
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), text.lastIndexOf("http"), ss.length(), 0);

        bottomLink.setText(ss);
        bottomLink.setOnClickListener(linkClickListener);

        return view;
    }
}
