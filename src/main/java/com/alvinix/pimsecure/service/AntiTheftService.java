/*
 * Runs the on-device side of an anti-theft command. Given an intent whose extras have type
 * "AntiTheft", it can play a looping alarm at full music volume, then cover the whole screen with
 * a lock overlay through WindowManager. onStart does both, in that order, and records successful
 * commands that are neither alarms nor demos in the shared AntiTheftSettings singleton. The unlock
 * button and forgotten-password link are handled by listener objects that hold this service.
 * closeLockScreen undoes everything: it stops the player, removes the overlay and stops the
 * service.
 */
package com.alvinix.pimsecure.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinix.AntiTheftSettings;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.preference.PasswordCharFilter;
import com.alvinix.pimsecure.uilib.view.ButtonView;

import java.io.IOException;

public class AntiTheftService extends Service {

	/** The Constant logTag. */
	protected static final String logTag = null;
	/**
	 * Highest index of the music stream; the alarm raises the stream to this value before playing.
	 */
	int maxVolume;
	/**
	 * Looping alarm player, non-null while an alarm has been set up, so a repeated command does
	 * not create a second player; closeLockScreen stops, releases and clears it.
	 */
	MediaPlayer alarmPlayer;
	AudioManager audioManager;
	/** The extras. */
	private Bundle extras;
	/**
	 * Action extra of the last AntiTheft intent, or "" when the intent had none.
	 */
	String action;
	private String unusedString = null;
	/** The alarm level. */
	private int alarmLevel;

	/**
	 * 获取到设备的信息，包括Manufacture/VERSION
	 * 
	 * @return 设备信息
	 */
	public static String getDeviceInfo() {
		// Joins manufacturer and OS release with an underscore, e.g. manufacturer "M" on release
		// "4.0" gives "M_4.0"; onStart compares this against one exact string.
		return String.format("%s_%s", Build.MANUFACTURER, Build.VERSION.RELEASE);
	}

	/**
	 * 停止警报并移除锁定界面
	 */
	static void closeLockScreen(AntiTheftService service) {
		// Releasing before dropping the reference frees the player's native resources, and
		// clearing it lets a later alarm command build a fresh player.
		if (service.alarmPlayer != null) {
			service.alarmPlayer.stop();
			service.alarmPlayer.release();
			service.alarmPlayer = null;
		}
		// Clearing lockView matters because onStart refuses to build a new overlay while it is
		// set.
		if (service.windowManager != null) {
			service.windowManager.removeView(service.lockView);
			service.lockView = null;
		}
		service.stopSelf();
	}

	/** The settings. */
	AntiTheftSettings settings;

	/** The lock view. */
	View lockView;

	/** 用于显示锁定界面的WindowManager */
	WindowManager windowManager;

	/** The unused view. */
	View unusedView;

	/** The password input. */
	EditText passwordInput;

	/**
	 * Both listeners receive this service during construction; the forgot-password one is given
	 * its recovery contact later, each time an overlay is built.
	 */
	private OnClickListener unlockClickListener = new UnlockClickListener(
			this);

	private ForgotPasswordClickListener forgotPasswordClickListener = new ForgotPasswordClickListener(
			this, (byte) 0);

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Each nested check guards the next: extras are read only when the intent and its bundle
		// exist, and only AntiTheft intents touch the alarm or the command flag.
		if (intent != null) {
			if (intent.getExtras() != null) {
				this.extras = intent.getExtras();
				if (this.extras.getString("type").equals("AntiTheft")) {
					this.alarmLevel = this.extras.getInt("alarm");
					// Any positive level sounds the alarm; zero, or a missing key (getInt returns
					// 0), skips it.
					if (this.alarmLevel > 0) {
						Log.d("AntiTheftService", "playAlarm:" + this.alarmLevel);

						try {
							// Setup runs only when no player exists, so a repeated alarm command
							// leaves the current one alone; the AlarmTask thread below is still
							// started every time.
							if (this.alarmPlayer == null) {
								this.alarmPlayer = new MediaPlayer();

								audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
								maxVolume = audioManager
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								audioManager.setStreamVolume(
										AudioManager.STREAM_MUSIC, maxVolume, 0);

								String resourcePkg = this.getResources()
										.getResourcePackageName(R.raw.alarm);
								// Builds an android.resource URI from the package that owns
								// R.raw.alarm and the resource id, a form setDataSource accepts
								// together with this context.
								Uri uri = Uri.parse("android.resource://"
										+ resourcePkg + "/" + R.raw.alarm);

								this.alarmPlayer.setDataSource(this, uri);
								this.alarmPlayer.setLooping(true);
								// prepare() blocks until the resource is ready; an IOException
								// from any step here is logged and the AlarmTask thread still
								// starts.
								this.alarmPlayer.prepare();
								this.alarmPlayer.start();
							}
						} catch (IOException e) {
							Log.e("AntiTheftService", e.getMessage(), e);
						}

						new Thread(new AlarmTask(this)).start();
					}

					this.action = this.extras.getString("action");
					// A command counts as succeeded only when an action is present, is not "demo"
					// and came with no alarm level; settings are fetched lazily because this can
					// run before the overlay code assigns them.
					if (this.action == null) {
						this.action = "";
					} else {
						// 只有非demo而且不是alarmlevel，才认为发送的命令成功
						if (!(this.action.equals("demo")) && this.alarmLevel == 0) {
							if (this.settings == null) {
								this.settings = AntiTheftSettings.getInstance();
							}
							this.settings.setCommandSucceeded(true);
						}
					}
				}
			}
		}

		// extras keeps the last bundle received, so an intent without extras still continues if an
		// earlier one set it, and an existing lockView stops a second overlay being stacked;
		// alarm-only intents also reach the overlay code.
		if (this.extras == null || this.lockView != null) {
			return;
		}

		String type = this.extras.getString("type");

		this.windowManager = (WindowManager) this.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// 锁定设备
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent because it is attached straight to the window manager below.
		this.lockView = inflater.inflate(R.layout.layout_antitheft_lock, null);

		this.settings = AntiTheftSettings.getInstance();

		// Only AntiTheft intents wire the recovery link, password field and unlock button; for
		// other types the overlay appears without these handlers.
		if (type.equals("AntiTheft")) {
			// 找回登录密码
			TextView tvForgottenpassword = (TextView) lockView
					.findViewById(R.id.tv_forgottenpassword);
			tvForgottenpassword.setText(R.string.antitheft_getpwd);
			tvForgottenpassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvForgottenpassword.setTextColor(Color.BLUE);
			this.forgotPasswordClickListener.setRecoveryContact(this.settings
					.getRecoveryContact());
			tvForgottenpassword.setOnClickListener(forgotPasswordClickListener);

			this.passwordInput = (EditText) lockView
					.findViewById(R.id.et_lockpwd);
			// Input is capped at 16 characters and also passes through PasswordCharFilter.
			InputFilter[] filters = new InputFilter[] {
					new InputFilter.LengthFilter(16), new PasswordCharFilter() };
			this.passwordInput.setFilters(filters);

			ButtonView btnUnlock = (ButtonView) lockView
					.findViewById(R.id.btn_unlock);
			btnUnlock.setOnClickListener(unlockClickListener);
		}

		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		wmParams.height = LayoutParams.FILL_PARENT;
		wmParams.width = LayoutParams.FILL_PARENT;
		wmParams.format = PixelFormat.RGBA_8888;

		// When getDeviceInfo equals that exact string the flags stay at their default, so the
		// window is neither fullscreen nor laid out over the full screen.
		if (!this.getDeviceInfo().equals("HUAWEI_2.3.6")) {
			wmParams.flags = LayoutParams.FLAG_FULLSCREEN
					| LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		}

		// Android O and later accept TYPE_APPLICATION_OVERLAY for app overlays; older releases use
		// TYPE_SYSTEM_ALERT.
		wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Adding either window type requires the draw-over-other-apps permission.
		this.windowManager.addView(this.lockView, wmParams);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null rejects binding, so the service is driven only through startService
		// intents.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
