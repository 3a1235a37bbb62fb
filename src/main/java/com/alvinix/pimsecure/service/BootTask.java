package com.alvinix.pimsecure.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.alvinix.AntiTheftSettings;
import com.alvinix.lib.core.PhoneUtils;

import java.util.ArrayList;

/**
 * After a boot: when anti-theft runs and is turned on and the SIM's IMSI differs from the stored
 * one, sends the SIM-change message to the buddy number. SendResultReceiver gets the send result.
 */
class BootTask implements Runnable {

	private final BootCompletedReceiver receiver;

	private final Context context;

	BootTask(BootCompletedReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		AntiTheftSettings settings = this.receiver.settings;
		String storedImsi = settings.getImsi();
		String imsi = PhoneUtils.getImsi(this.context);
		if (settings.isRunning() && settings.isActivated() && storedImsi.length() > 0 && imsi.length() > 0
				&& !imsi.equals(storedImsi)) {
			sendSimChangedMessage(this.context, settings);
		}
	}

	/** Sends the SIM-change message, with the sent result going to SendResultReceiver. */
	static void sendSimChangedMessage(Context context, AntiTheftSettings settings) {
		String number = settings.getBuddyNumber();
		String message = settings.getSimChangedMessage();
		if (number.length() == 0 || message.length() == 0) {
			return;
		}
		Intent result = new Intent("com.alvinix.pimsecure.simcardchanged").setClass(context, SendResultReceiver.class);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		sentIntents.add(PendingIntent.getBroadcast(context, 0, result, 0));
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(message), sentIntents, null);
	}
}
