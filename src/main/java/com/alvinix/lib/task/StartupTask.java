/*
 * A thread that checks the stored locked flag and, when it is set, posts a start of
 * AntiTheftService with type AntiTheft to the given handler, so the service is started on the
 * handler's thread.
 */
package com.alvinix.lib.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alvinix.AntiTheftSettings;
import com.alvinix.pimsecure.service.AntiTheftService;

/**
 * The older main screen's start-up work: a device that the settings keep locked gets its lock
 * screen back.
 */
public class StartupTask extends Thread {

	private final Context context;
	private final Handler handler;

	private StartupTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public static StartupTask create(Context context, Handler handler) {
		// Keeping only the application context means the thread holds no reference to the calling
		// screen.
		return new StartupTask(context.getApplicationContext(), handler);
	}

	@Override
	public void run() {
		if (!AntiTheftSettings.getInstance().isDeviceLocked()) {
			return;
		}
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, AntiTheftService.class);
				intent.putExtra("type", "AntiTheft");
				context.startService(intent);
			}
		});
	}
}
