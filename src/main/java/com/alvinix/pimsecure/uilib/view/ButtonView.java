/*
 * A button for the older layouts, built from XML attributes; setButtonText sets its text from a
 * string resource.
 */
package com.alvinix.pimsecure.uilib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The older version's button.
 */
public class ButtonView extends Button {

    public ButtonView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public void setButtonText(int resId) {
	setText(resId);
    }
}
