/*
 * Downloads the photo at the first URL into the gallery folder, named after photoTime, so 42 gives
 * 42.jpg, and returns that file, or null on any failure.
 */
package com.alvinix.cisme.antitheft.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.alvinix.cisme.antitheft.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads a photo into the gallery folder (StoragePaths.getUserDirectory) as PHOTOTIME.jpg. */
public final class PhotoDownloadTask extends AsyncTask<String, Void, File>
{
	private final String photoTime;
	
	public PhotoDownloadTask(String photoTime)
	{
		this.photoTime = photoTime;
	}
	
	@Override
	protected final File doInBackground(String... urls)
	{
		File directory = new File(StoragePaths.getUserDirectory());
		File photo = new File(directory, photoTime + ".jpg");
		try
		{
			// The folder may not exist yet; mkdirs makes it and its parents before the file is
			// opened.
			directory.mkdirs();
			InputStream in = new URL(urls[0]).openStream();
			OutputStream out = new FileOutputStream(photo);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which stops the copy.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return photo;
		}
		catch (Exception e)
		{
			Log.e("PhotoDownloadTask", e.getMessage(), e);
			return null;
		}
	}
}
