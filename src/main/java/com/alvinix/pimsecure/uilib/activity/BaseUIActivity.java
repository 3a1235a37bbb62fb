/*
 * Base activity for the older screens. onCreate sets the shared layout, finds the header and the
 * main layout, and sends header clicks to onHeadViewClick. Subclasses fill mainLayout and add
 * title bar items only after super.onCreate, because these fields are null before it. Each title
 * bar item's click goes to onNavigationBarItemClick.
 */
package com.alvinix.pimsecure.uilib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.NavigationItem;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.view.HeaderView;

/**
 * The older version's screen: the header above the main layout that each screen fills.
 */
public abstract class BaseUIActivity extends Activity {

	protected HeaderView headerView;
	protected LayoutInflater inflater;
	protected LinearLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_base_ui);
		this.inflater = getLayoutInflater();
		this.mainLayout = (LinearLayout) findViewById(R.id.layout_main);
		this.headerView = (HeaderView) findViewById(R.id.header);
		this.headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onHeadViewClick(view);
			}
		});
	}

	/**
	 * Sets both the window title and the header's own title text.
	 */
	public void setTitleText(int resId) {
		setTitle(resId);
		((TextView) this.headerView.findViewById(R.id.tv_title)).setText(resId);
	}

	/** Adds an item to the header's title bar; a click on it goes to onNavigationBarItemClick. */
	public View addTitleBarItem(NavigationItem item) {
		ViewGroup bar = (ViewGroup) this.headerView.findViewById(R.id.layout_title_bar);
		// Inflated with the bar as parent but not attached, so the bar's layout parameters apply;
		// addView attaches it below.
		View view = this.inflater.inflate(R.layout.item_title_bar, bar, false);
		// The tag carries the item, so onNavigationBarItemClick can tell from the view which item
		// was clicked.
		view.setTag(item);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onNavigationBarItemClick(view);
			}
		});
		bar.addView(view);
		return view;
	}

	public abstract void onHeadViewClick(View headView);

	public abstract void onNavigationBarItemClick(View view);
}
