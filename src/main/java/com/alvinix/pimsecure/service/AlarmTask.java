package com.alvinix.pimsecure.service;

import android.media.AudioManager;

/** Keeps the alarm's stream at full volume for as long as the alarm plays. */
class AlarmTask implements Runnable {

	private final AntiTheftService service;

	AlarmTask(AntiTheftService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (this.service.alarmPlayer != null) {
			this.service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.service.maxVolume, 0);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
