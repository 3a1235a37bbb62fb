/*
 * A Button with only the inflation constructor: layouts can use it, but code can't build it from a
 * Context alone.
 */
package com.alvinix.cisme.antitheft.uilib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, inflated from layouts.
 */
public class ButtonView extends Button {

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
