/*
 * A dialog with no system title; its own layout holds a title text, a content area and OK and
 * Cancel buttons. setContentView is overridden to fill the content area rather than replace the
 * whole layout. That is why the constructor calls super.setContentView for the frame itself.
 */
package com.alvinix.pimsecure.uilib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;

/**
 * The older version's dialog: a title, a content view and two buttons. The buttons leave the
 * dialog open; their listeners dismiss it.
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context) {
		super(context);
		// Window features must be requested before any content is set, so this call comes before
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.dialog_common);
	}

	@Override
	public void setTitle(int titleId) {
		((TextView) findViewById(R.id.tv_dialog_title)).setText(titleId);
	}

	@Override
	public void setContentView(View view) {
		ViewGroup content = (ViewGroup) findViewById(R.id.layout_dialog_content);
		// Cleared first, so a second call replaces the content instead of adding to it.
		content.removeAllViews();
		content.addView(view);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		setButton(R.id.btn_dialog_ok, textId, listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setButton(R.id.btn_dialog_cancel, textId, listener);
	}

	public void setCancelListener(DialogInterface.OnCancelListener listener) {
		setOnCancelListener(listener);
	}

	private void setButton(int id, int textId, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(textId);
		button.setOnClickListener(listener);
		// A button is made visible only when a listener is given; a button never set keeps the
		// visibility its layout declares.
		button.setVisibility(View.VISIBLE);
	}
}
