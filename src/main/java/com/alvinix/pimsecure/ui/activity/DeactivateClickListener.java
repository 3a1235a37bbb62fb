/*
 * Each click builds a fresh dialog with a masked text field; only an exact match with the stored
 * password turns anti-theft off and refreshes the screen.
 */
package com.alvinix.pimsecure.ui.activity;

import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.view.CommonDialog;

/**
 * Turns anti-theft off once the anti-theft password is entered.
 */
final class DeactivateClickListener implements OnClickListener {

    private final AntiTheftActivity activity;

    DeactivateClickListener(AntiTheftActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	final CommonDialog dialog = new CommonDialog(this.activity);
	final EditText passwordEdit = (EditText) this.activity.getLayoutInflater().inflate(
		R.layout.dialog_antitheft_input, null);
	// Combining the text class with the password variation hides the typed characters.
	passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
		| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	dialog.setTitle(R.string.antitheft_enter_password);
	dialog.setContentView(passwordEdit);
	dialog.setNegativeButton(R.string.cancel, new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	dialog.setPositiveButton(R.string.ok, new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// A wrong entry shows a toast and leaves the dialog open with the text kept, so the user
		// can correct it.
		if (!passwordEdit.getText().toString()
			.equals(activity.settings2.getPassword())) {
		    Toast.makeText(activity, R.string.wrong_password,
			    Toast.LENGTH_SHORT).show();
		    return;
		}
		activity.settings2.setActivated(false);
		// The flag is cleared first so both refreshes read the new off state.
		activity.updateLockState();
		activity.updateItemStatus();
		dialog.dismiss();
	    }
	});
	dialog.show();
    }
}
