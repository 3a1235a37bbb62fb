package com.alvinix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvinix.mobile.antitheft.ComodoPimApplication;

/**
 * The older version's anti-theft settings. They live in the app's default shared preferences;
 * a setting that means what an AppPreferences one means is kept under the same key, so both
 * versions read one value.
 */
public final class AntiTheftSettings {

	private static AntiTheftSettings instance;

	private final SharedPreferences preferences;

	private AntiTheftSettings(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized AntiTheftSettings getInstance() {
		if (instance == null) {
			instance = new AntiTheftSettings(ComodoPimApplication.getContext());
		}
		return instance;
	}

	/** Anti-theft running, true by default (the same flag as AppPreferences.isRunning). */
	public boolean isRunning() {
		return this.preferences.getBoolean("antitheft_isrun", true);
	}

	public void setRunning(boolean value) {
		this.preferences.edit().putBoolean("antitheft_isrun", value).commit();
	}

	/** Anti-theft turned on from the older main screen. */
	public boolean isActivated() {
		return this.preferences.getBoolean("antitheft_activated", false);
	}

	public void setActivated(boolean value) {
		this.preferences.edit().putBoolean("antitheft_activated", value).commit();
	}

	/** The product passed its online activation. */
	public boolean isProductActivated() {
		return this.preferences.getBoolean("antitheft_product_activated", false);
	}

	public void setProductActivated(boolean value) {
		this.preferences.edit().putBoolean("antitheft_product_activated", value).commit();
	}

	public boolean isDeviceLocked() {
		return this.preferences.getBoolean("antitheft_devicelock", false);
	}

	public void setDeviceLocked(boolean locked) {
		this.preferences.edit().putBoolean("antitheft_devicelock", locked).commit();
	}

	/** The anti-theft password that remote commands carry and that unlocks the lock screen. */
	public String getPassword() {
		return this.preferences.getString("antitheft_password", "");
	}

	public void setPassword(String value) {
		this.preferences.edit().putString("antitheft_password", value).commit();
	}

	/** The security question and its answer, chosen in the setup wizard. */
	public void setSecurityQuestion(String value) {
		this.preferences.edit().putString("antitheft_question", value).commit();
	}

	public void setSecurityAnswer(String value) {
		this.preferences.edit().putString("antitheft_answer", value).commit();
	}

	/** The IMSI of the SIM the owner uses. */
	public String getImsi() {
		return this.preferences.getString("antitheft_imsi", "");
	}

	public void setImsi(String imsi) {
		this.preferences.edit().putString("antitheft_imsi", imsi).commit();
	}

	/** The number that gets the SIM-change message. */
	public String getBuddyNumber() {
		return this.preferences.getString("antitheft_buddynumber", "");
	}

	public void setBuddyNumber(String value) {
		this.preferences.edit().putString("antitheft_buddynumber", value).commit();
	}

	/** The forgotten password goes to the buddy number, the one contact the settings keep. */
	public String getRecoveryContact() {
		return getBuddyNumber();
	}

	public String getSimChangedMessage() {
		return this.preferences.getString("antitheft_sendmsg", "");
	}

	public void setSimChangedMessage(String value) {
		this.preferences.edit().putString("antitheft_sendmsg", value).commit();
	}

	/** How often the SIM-change message has been sent again after a failed send. */
	public int getSimAlertRetryCount() {
		return this.preferences.getInt("antitheft_sim_alert_retry_count", 0);
	}

	public void setSimAlertRetryCount(int count) {
		this.preferences.edit().putInt("antitheft_sim_alert_retry_count", count).commit();
	}

	/** Records that a remote command reached the device. */
	public void setCommandSucceeded(boolean succeeded) {
		this.preferences.edit().putBoolean("antitheft_command_succeeded", succeeded).commit();
	}

	public boolean isRemoteWipeEnabled() {
		return this.preferences.getBoolean("antitheft_remote_wipe", false);
	}

	public void setRemoteWipeEnabled(boolean value) {
		this.preferences.edit().putBoolean("antitheft_remote_wipe", value).commit();
	}

	public boolean isTakePhotoesEnabled() {
		return this.preferences.getBoolean("antitheft_take_photoes", false);
	}

	public void setTakePhotoesEnabled(boolean value) {
		this.preferences.edit().putBoolean("antitheft_take_photoes", value).commit();
	}

	public boolean isCheckForUpdatesEnabled() {
		return this.preferences.getBoolean("antitheft_check_for_updates", true);
	}

	public void setCheckForUpdatesEnabled(boolean value) {
		this.preferences.edit().putBoolean("antitheft_check_for_updates", value).commit();
	}

	public String getSmtpServer() {
		return this.preferences.getString("antitheft_smtp_server", "");
	}

	public int getSmtpPort() {
		return this.preferences.getInt("antitheft_smtp_port", 25);
	}

	/** The address the photos are sent from and to. */
	public String getSenderAddress() {
		return this.preferences.getString("antitheft_sender_address", "");
	}

	public String getSmtpUsername() {
		return this.preferences.getString("antitheft_smtp_username", "");
	}

	public String getSmtpPassword() {
		return this.preferences.getString("antitheft_smtp_password", "");
	}

	/** Stores the SMTP settings together, once the server has been checked. */
	public void setSmtpSettings(String server, int port, String sender, String username, String password) {
		this.preferences.edit().putString("antitheft_smtp_server", server).putInt("antitheft_smtp_port", port)
				.putString("antitheft_sender_address", sender).putString("antitheft_smtp_username", username)
				.putString("antitheft_smtp_password", password).commit();
	}
}
