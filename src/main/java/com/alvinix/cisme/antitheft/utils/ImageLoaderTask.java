package com.alvinix.cisme.antitheft.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.alvinix.cisme.antitheft.data.ImageHolder;

/** Loads the image file named by the holder's image tag, shrunk to a thumbnail, into that image, then hides the progress bar. */
public final class ImageLoaderTask extends AsyncTask<ImageHolder, Void, Bitmap>
{
	private static final int THUMBNAIL_SIZE = 128;
	
	private ImageHolder holder;
	
	@Override
	protected Bitmap doInBackground(ImageHolder... holders)
	{
		this.holder = holders[0];
		String path = (String) this.holder.image.getTag();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		if (bitmap != null)
			this.holder.image.setImageBitmap(bitmap);
		
		this.holder.progressBar.setVisibility(View.GONE);
	}
}
