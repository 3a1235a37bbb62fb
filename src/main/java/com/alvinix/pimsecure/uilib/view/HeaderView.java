package com.alvinix.pimsecure.uilib.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvinix.mobile.comodoantitheft.R;

/**
 * The older screens' header: a back button, the title and the title bar items.
 */
public class HeaderView extends LinearLayout {

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the header without the back button. */
	public void init() {
		setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back).setVisibility(View.GONE);
	}

	/** Shows the back button, which closes the screen. */
	public void showBackButton() {
		View back = findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity) getContext()).finish();
			}
		});
	}
}
