package com.alvinix.cisme.antitheft.account;

import android.content.Context;
import android.util.Patterns;

import com.alvinix.cisme.AppPreferences;

/** Keeps the logged-in account's e-mail and password hash, and the rules for both. */
public final class AccountManager
{
	private static AccountManager instance;
	
	private AccountManager()
	{
	}
	
	public static synchronized AccountManager getInstance()
	{
		if (instance == null)
			instance = new AccountManager();
		
		return instance;
	}
	
	public final void saveCredentials(Context context, String email, String passwordHash)
	{
		AppPreferences preferences = AppPreferences.getInstance(context);
		preferences.setLoginnedEmail(email);
		preferences.setLoginnedPassword(passwordHash);
		preferences.setLoggedIn(true);
	}
	
	/** Logs out: forgets the account and the id the server gave this device. */
	public static void clearCredentials(Context context)
	{
		AppPreferences preferences = AppPreferences.getInstance(context);
		preferences.setLoggedIn(false);
		preferences.setLoginnedEmail("");
		preferences.setLoginnedPassword("");
		preferences.setDeviceIdNumber("-1");
	}
	
	public static boolean isValidEmail(String email)
	{
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/** A password has at least 6 characters. */
	public static boolean isValidPassword(String password)
	{
		return password != null && password.length() >= 6;
	}
}
