/*
 * Until setRecoveryContact is called the contact is null, which onClick treats like an empty
 * number and answers with a toast instead of sending.
 */
package com.alvinix.pimsecure.service;

import android.telephony.SmsManager;
import android.view.View;
import android.widget.Toast;

import com.alvinix.mobile.comodoantitheft.R;

/** The lock screen's forgot-password link: sends the anti-theft password to the recovery contact by SMS. */
class ForgotPasswordClickListener implements View.OnClickListener {

	private final AntiTheftService service;

	private String recoveryContact;

	ForgotPasswordClickListener(AntiTheftService service, byte unused) {
		this.service = service;
	}

	void setRecoveryContact(String recoveryContact) {
		this.recoveryContact = recoveryContact;
	}

	@Override
	public void onClick(View view) {
		if (this.recoveryContact == null || this.recoveryContact.length() == 0) {
			Toast.makeText(this.service, R.string.antitheft_no_recovery_contact, Toast.LENGTH_LONG).show();
			return;
		}
		String text = this.service.getString(R.string.antitheft_password_reminder,
				this.service.settings.getPassword());
		// No sent or delivery intents are passed, so the success toast that follows is shown
		// without knowing whether the message went out.
		SmsManager.getDefault().sendTextMessage(this.recoveryContact, null, text, null, null);
		Toast.makeText(this.service, R.string.antitheft_password_sent, Toast.LENGTH_LONG).show();
	}
}
