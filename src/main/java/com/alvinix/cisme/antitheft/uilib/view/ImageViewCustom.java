package com.alvinix.cisme.antitheft.uilib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view, inflated from layouts.
 */
public class ImageViewCustom extends ImageView {

    public ImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
