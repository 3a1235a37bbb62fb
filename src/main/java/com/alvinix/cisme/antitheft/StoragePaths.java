/*
 * Builds locations: a per-user folder in the public downloads directory named by the logged-in
 * email, and server URLs from the antitheft.server property or a built-in default, with the path
 * appended as is.
 */
package com.alvinix.cisme.antitheft;

import android.os.Environment;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.application.ComodoApplication;

public final class StoragePaths
{
	private static final String baseDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/antitheft/";
	
	public static String getUserDirectory()
	{
		return baseDirectory + AppPreferences.getInstance(ComodoApplication.getAppContext()).getLoginnedEmail();
	}
	
	public static String getServerUrl(String path)
	{
		return System.getProperty("antitheft.server", "http://203.0.113.10/at:80") + path;
	}
	
	/** The given address, or the server's url where antitheft.server is set. */
	public static String getServerUrl(String givenUrl, String path)
	{
		// While the property is unset, path is ignored and givenUrl comes back unchanged.
		return System.getProperty("antitheft.server") == null ? givenUrl : getServerUrl(path);
	}
}
