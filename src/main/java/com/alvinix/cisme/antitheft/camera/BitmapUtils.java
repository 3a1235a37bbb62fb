package com.alvinix.cisme.antitheft.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils
{
	/**
	 * Rotate bitmap image.
	 * 
	 * @param bitmap Bitmap image.
	 * @return New rotated bitmap.
	 */
	public final static Bitmap rotateBitmap(Bitmap bitmap)
	{
		Bitmap result = bitmap;
		
		if (null != bitmap)
		{
			Matrix matrix = new Matrix();
			matrix.setRotate(-90, bitmap.getWidth() / (float)2, bitmap.getHeight() / (float)2);
	
			try
			{
				Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (bitmap != bmp)
				{
					bitmap.recycle();
					bitmap = bmp;
				}
				
				result = bitmap;
			}
			catch (OutOfMemoryError ex)
			{}
		}
		
		return result;
	}
	
	/**
	 * Scale bitmap image.
	 * 
	 * @param bitmap Bitmap image.
	 * @param scale Scale factor.
	 * @return New scaled bitmap.
	 */
	public final static Bitmap scaleBitmap(Bitmap bitmap, float scale)
	{
		if (null == bitmap)
			return bitmap;
		
		if (scale == 1)
			return bitmap;
		
		if (scale < 0.1)
			return bitmap;
		
		if (scale > 10)
			return bitmap;
		
		try
		{
			return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);
		}
		catch (OutOfMemoryError ex)
		{}
		
		return bitmap;
	}
}
