/*
 * A check box for the older layouts, built from XML attributes; setCheckState passes the given
 * state straight to setChecked.
 */
package com.alvinix.pimsecure.uilib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The older version's check box.
 */
public class CheckBoxView extends CheckBox {

	public CheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheckState(boolean checked) {
		setChecked(checked);
	}
}
