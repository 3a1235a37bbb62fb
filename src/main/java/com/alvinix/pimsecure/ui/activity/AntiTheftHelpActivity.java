/*
 * Shows the anti-theft help text on a screen with the header bar hidden, with the help layout
 * filling the content area.
 */
package com.alvinix.pimsecure.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;

/**
 * 防盗管理帮助界面
 * 
 * 
 */
public class AntiTheftHelpActivity extends BaseUIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// 不显示头部Header栏
	this.headerView.setVisibility(View.GONE);
	this.setTitleText(R.string.antitheft_help_title);

	View contentMainView = this.inflater.inflate(
		R.layout.layout_antitheft_help, null);
	LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
		LayoutParams.FILL_PARENT);
	params.weight = 1;
	// The text view is then looked up through the activity rather than through contentMainView, so
	// the lookup can find it only once this view is attached under mainLayout.
	this.mainLayout.addView(contentMainView, params);

	((TextView) this.findViewById(R.id.tv_help))
		.setText(R.string.antitheft_helpbody);
    }

    @Override
    public void onNavigationBarItemClick(View view) {

    }

    @Override
    public void onHeadViewClick(View headView) {

    }
}
