/*
 * Shows the remote-wipe demonstration text and turns one phrase inside it into a link that opens
 * AntiTheftSettingActivity.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;

/**
 * 高级设置界面：远程擦除演示
 */
public class AntiTheftRemoteWipeDemoActivity extends BaseUIActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.headerView.showBackButton();
		this.setTitleText(R.string.anti_theft);

		View contentMainView = this.inflater.inflate(
				R.layout.layout_antitheft_remotewipe_demo, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.weight = 1;
		this.mainLayout.addView(contentMainView, params);

		String text = null;
		
		//Text1
		text = getString(R.string.remote_wipe_text1);
		String linkText = getString(R.string.remote_wipe_text1_linkstr);
		// remote_wipe_text1 must contain remote_wipe_text1_linkstr, or indexOf returns -1 and
		// setSpan throws; e.g. text "Turn on in Settings." with link "Settings" gives start 11 and
		// end 19.
		int startPos = text.indexOf(linkText);
		
		SpannableString ss = new SpannableString(text);
		Intent intent = new Intent(this, AntiTheftSettingActivity.class);
		ClickableSpan clickableSpan = new SettingsLinkSpan(this,
		this, intent);

		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its edges.
		ss.setSpan(clickableSpan, startPos, startPos + linkText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView tv = ((TextView) findViewById(R.id.tv_remotewipe_text1));
		tv.setText(ss);

		 // Without LinkMovementMethod, taps would not reach the span's click handler.
		 tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	public void onNavigationBarItemClick(View view) {
	}
	
	@Override
	public void onHeadViewClick(View headView) {
		
	}
}
