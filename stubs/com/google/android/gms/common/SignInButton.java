/*
 * Stand-in for the Google sign-in button (part of the sign-in stand-in, see GoogleApiClient): a
 * plain button with its word.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }
}
