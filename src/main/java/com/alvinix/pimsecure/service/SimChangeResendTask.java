package com.alvinix.pimsecure.service;

import android.content.Context;

import com.alvinix.AntiTheftSettings;

/** Sends the SIM-change message once more after a failed send, counting the retry. */
class SimChangeResendTask implements Runnable {

	private final int retryCount;

	private final Context context;

	private final AntiTheftSettings settings;

	SimChangeResendTask(SendResultReceiver receiver, int retryCount, Context context, AntiTheftSettings settings) {
		this.retryCount = retryCount;
		this.context = context;
		this.settings = settings;
	}

	@Override
	public void run() {
		this.settings.setSimAlertRetryCount(this.retryCount + 1);
		BootTask.sendSimChangedMessage(this.context, this.settings);
	}
}
