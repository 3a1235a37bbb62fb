/*
 * Wraps the app's default SharedPreferences in one process-wide instance that holds login state
 * and credentials, device and push-registration ids, lock and alarm flags, a SIM error count and a
 * new-photo flag. getInstance creates the instance on its first call and returns the same one
 * afterwards. Getters read with fixed defaults. Every setter writes through the one shared editor
 * and commits before it returns. Some keys come from string resources rather than literals, so
 * those entries follow the resource values.
 */
package com.alvinix.cisme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvinix.mobile.comodoantitheft.R;

public final class AppPreferences
{
	private static AppPreferences instance;
	
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	public Context context;
	
	private AppPreferences(Context context)
	{
		// Keeps the application context, not the caller's, so the long-lived instance holds no
		// Activity and can still resolve string resources.
		this.context = context.getApplicationContext();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		// One editor is shared by every setter, and each put is followed by commit(), which writes
		// synchronously.
		this.editor = this.preferences.edit();
	}
	
	public static AppPreferences getInstance(Context context)
	{
		// The class lock makes the null check and the creation one step, so concurrent first calls
		// get a single instance; later calls ignore their context argument.
		synchronized (AppPreferences.class)
		{
			if (instance == null)
				instance = new AppPreferences(context);
	
			return instance;
		}
	}
	
	/** Determine whether the running app is the very first run. */
	public final boolean isFirstRun()
	{
	    return this.preferences.getBoolean("is_first_run_antitheft", true);
	}
	
	/** Determine whether a user is logged in. */
	public final boolean isLoggedIn()
	{
	    return this.preferences.getBoolean("logged_in", false);
	}
	
	public final void setLoggedIn(boolean value)
	{
		this.editor.putBoolean("logged_in", value).commit();
	}
	
	public final String getLoginnedEmail()
	{
		// The key is a string resource, so a changed resource value no longer finds emails stored
		// under the old key; a missing email reads as empty.
		return this.preferences.getString(this.context.getString(R.string.edit_profile_loginned_email_key), "");
	}
	
	public final void setLoginnedEmail(String email)
	{
		this.editor.putString(this.context.getString(R.string.edit_profile_loginned_email_key), email).commit();
	}
	
	public final String getLoginnedPassword()
	{
		return this.preferences.getString("loginned_password", "");
	}
	
	public final void setLoginnedPassword(String password)
	{
		this.editor.putString("loginned_password", password).commit();
	}
		
	/**
	 * Running state flag, true by default.
	 *
	 * @return True if the running flag is set.
	 */
	public final boolean isRunning()
	{
	    return this.preferences.getBoolean("antitheft_isrun", true);
	}
	
	public final void setRunning(boolean value)
	{
		this.editor.putBoolean("antitheft_isrun", value).commit();
	}
	
	/** True if device is locked. */
	public final boolean isLocked()
	{
	    return this.preferences.getBoolean("antitheft_islock", false);
	}
	
	/**
	 * Set locked state. Unlocking also turns the alarm off.
	 *
	 * @param isLock True to set locked state.
	 */
	public final void setLocked(boolean isLock)
	{
	    // The two writes are committed separately; unlocking also clears the alarm flag that
	    // enableAlarm sets, while locking leaves that flag as it is.
	    this.editor.putBoolean("antitheft_islock", isLock).commit();
	    if (!isLock)
	    	this.editor.putBoolean("antitheft_play_alarm", false).commit();
	}  
	
	/**
	 * Get lock message.
	 *
	 * @return lock messsage.
	 */
	public final String getLockMessage()
	{
		// When no message is stored, the resource summary text is returned instead.
		return this.preferences.getString(this.context.getString(R.string.lock_settings_lock_message_key), this.context.getString(R.string.lock_settings_lock_message_summary));
	}
	
	/**
	 * Set lock message.
	 *
	 * @param msg lock messsage.
	 */
	public final void setLockMessage(String msg)
	{
	    this.editor.putString(this.context.getString(R.string.lock_settings_lock_message_key), msg).commit();
	}
	
	public final void enableAlarm()
	{
		this.editor.putBoolean("antitheft_play_alarm", true).commit();
	}
	
	public final void setImsi(String imsi)
	{
	    this.editor.putString("antitheft_imsi", imsi).commit();
	}
	
	public final void setSimcardSendErrorCount(int value)
	{
		this.editor.putInt("antitheft_simcard_send_error_count", value).commit();
	}
	
	public final int getSimcardSendErrorCount()
	{
	    return this.preferences.getInt("antitheft_simcard_send_error_count", 0);
	}
	
	public final int getAlertDialogCount()
	{
	    return this.preferences.getInt("alert_dialog_count", 0);
	}
	
	public final String getDeviceIdNumber()
	{
		// "-1" marks that no device id is stored yet; EntranceHandler tests for it to log in
		// again, and DeviceListAdapter compares rows against the stored value.
		return this.preferences.getString("device_id_number", "-1");
	}
	
	public final void setDeviceIdNumber(String deviceIdNumber)
	{
		this.editor.putString("device_id_number", deviceIdNumber).commit();
	}
	
	public final String getGcmRegistrationId()
	{
		return this.preferences.getString("gcm_registration_id", "");
	}
	
	public final void setGcmRegistrationId(String gcmRegistrationId)
	{
		this.editor.putString("gcm_registration_id", gcmRegistrationId).commit();
	}
	
	public final void setExistNewPhoto(boolean isExistNewPhoto)
	{
		this.editor.putBoolean("is_exist_new_photo", isExistNewPhoto).commit();
	}
}
