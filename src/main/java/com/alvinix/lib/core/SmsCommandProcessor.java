package com.alvinix.lib.core;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.telephony.SmsManager;
import android.util.Log;

import com.alvinix.AntiTheftSettings;
import com.alvinix.cisme.antitheft.camera.CameraManager;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.service.AntiTheftService;

import java.io.IOException;

/**
 * Carries out the remote commands sent by SMS. A command is a command word and the anti-theft
 * password, in the form and with the words the help text (antitheft_helpbody) shows.
 */
public class SmsCommandProcessor {

	private final Context context;

	private final AntiTheftSettings settings;

	public SmsCommandProcessor(Context context) {
		this.context = context;
		this.settings = AntiTheftSettings.getInstance();
	}

	/**
	 * Carries out the command in the message body.
	 * 
	 * @return true when the body was a command with the right password and it was carried out,
	 *         so the message is kept from the inbox
	 */
	public boolean process(final String from, String body) {
		String[] words = body.split("\\s+");
		if (!this.settings.isRunning() || !this.settings.isActivated() || words.length != 2
				|| !words[1].equals(this.settings.getPassword())) {
			return false;
		}
		String command = words[0];
		if (command.equalsIgnoreCase(this.context.getString(R.string.antitheft_sms_locate))) {
			new LocationFetcher().fetch(this.context, new LocationFetcher.Callback() {
				@Override
				public void onLocation(double latitude, double longitude) {
					String reply = context.getString(R.string.antitheft_locate_reply, latitude, longitude);
					SmsManager.getDefault().sendTextMessage(from, null, reply, null, null);
				}
			});
		} else if (command.equalsIgnoreCase(this.context.getString(R.string.antitheft_sms_alarm))) {
			startLockService(1);
		} else if (command.equalsIgnoreCase(this.context.getString(R.string.antitheft_sms_lock))) {
			this.settings.setDeviceLocked(true);
			startLockService(0);
		} else if (command.equalsIgnoreCase(this.context.getString(R.string.antitheft_sms_wipe))
				&& this.settings.isRemoteWipeEnabled()) {
			((DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE)).wipeData(0);
		} else if (command.equalsIgnoreCase(this.context.getString(R.string.antitheft_sms_photo))
				&& this.settings.isTakePhotoesEnabled()) {
			takePhoto();
		} else {
			return false;
		}
		return true;
	}

	private void startLockService(int alarm) {
		Intent intent = new Intent(this.context, AntiTheftService.class);
		intent.putExtra("type", "AntiTheft");
		intent.putExtra("alarm", alarm);
		intent.putExtra("action", "sms");
		this.context.startService(intent);
	}

	/** Takes a photo with the front camera (where there is one) and e-mails it. */
	private void takePhoto() {
		Camera camera = CameraManager.getInstance(CameraManager.screenResolution, CameraManager.displaySize)
				.openCamera();
		try {
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			Log.e("SmsCommandProcessor", e.getMessage(), e);
			camera.release();
			return;
		}
		camera.startPreview();
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				camera.release();
				new Thread(new PhotoMailTask(context, settings, data)).start();
			}
		});
	}
}
