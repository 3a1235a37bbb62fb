package com.alvinix;

/**
 * An item of the older screens' title bar (BaseUIActivity.addTitleBarItem). The byte only picks
 * this constructor; the item carries nothing else.
 */
public class NavigationItem {

	public NavigationItem(byte unused) {
	}
}
