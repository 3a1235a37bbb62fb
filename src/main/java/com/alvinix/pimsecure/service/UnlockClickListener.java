package com.alvinix.pimsecure.service;

import android.view.View;
import android.widget.Toast;

import com.alvinix.mobile.comodoantitheft.R;

/**
 * The lock screen's unlock button: the anti-theft password closes the lock and the alarm; any
 * other input is cleared and the lock stays.
 */
class UnlockClickListener implements View.OnClickListener {

	private final AntiTheftService service;

	UnlockClickListener(AntiTheftService service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		String password = this.service.passwordInput.getText().toString();
		if (password.equals(this.service.settings.getPassword())) {
			this.service.settings.setDeviceLocked(false);
			AntiTheftService.closeLockScreen(this.service);
		} else {
			this.service.passwordInput.setText("");
			Toast.makeText(this.service, R.string.wrong_password, Toast.LENGTH_SHORT).show();
		}
	}
}
