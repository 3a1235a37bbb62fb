/*
 * A help menu with six items, each tagged with its index from 0 to 5. Tapping an item starts
 * How2UsePagerActivity and passes that item's index in the "index" extra. bindClickItem sets each
 * tag and the shared click listener, so an item's tag and its place in the pager come from one
 * number.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.cisme.antitheft.ui.activity.How2UsePagerActivity;
import com.alvinix.cisme.antitheft.uilib.base.BaseFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.mobile.comodoantitheft.R;

public final class HowToUseFragment extends BaseFragment {
    private View layoutView;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        public final void onClick(View view) {
            AnalyticsTracker.trackEvent(HowToUseFragment.this.getActivity(), "BUTTON_CLICK", "START_ACTIVITY", How2UsePagerActivity.class.getSimpleName(), 0L);
            Intent intent = new Intent(HowToUseFragment.this.getActivity(), How2UsePagerActivity.class);
            // The tag is parsed back from its string form; for example, the wipe item, tagged 2,
            // sends index 2.
            intent.putExtra("index", Integer.parseInt(view.getTag().toString()));
            HowToUseFragment.this.startActivity(intent);
        }
    };

    /**
     * Uses layoutView, so it may only be called after onCreateView has inflated the layout.
     */
    private void bindClickItem(int resourceId, int tag) {
        View itemView = layoutView.findViewById(resourceId);
        itemView.setTag(Integer.valueOf(tag));
        itemView.setOnClickListener(this.itemClickListener);
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutView = inflater.inflate(R.layout.fragment_how2use, container, false);
        AnalyticsTracker.trackScreen(getActivity(), "AntitheftHelpPage");
        // The index order here decides which index each help item sends to the pager.
        bindClickItem(R.id.linearLayoutRemoteLock, 0);
        bindClickItem(R.id.linearLayoutRemoteCapture, 1);
        bindClickItem(R.id.linearLayoutRemoteWipe, 2);
        bindClickItem(R.id.linearLayoutRemoteAlarm, 3);
        bindClickItem(R.id.linearLayoutLocate, 4);
        bindClickItem(R.id.linearLayoutDeviceAdmin, 5);
        return this.layoutView;
    }
}
