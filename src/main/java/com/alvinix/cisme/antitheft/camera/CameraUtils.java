/*
 * Chooses camera preview and picture sizes from the size lists in Camera.Parameters, and offers
 * reflection helpers for static fields and no-argument static methods. Both resolution methods
 * read a comma-separated list of "WxH" entries, falling back to a single-value key when the list
 * key is absent. They score each entry by its summed width and height distance from the screen.
 * The preview path favours sizes that fit inside the screen, while the picture path takes the
 * nearest size, and falls back to the screen size itself.
 */
package com.alvinix.cisme.antitheft.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class CameraUtils
{
	private final static String TAG = "CameraUtils";
	
	/** Regex pattern expression for breaking comma separated string. */
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");
	
	private CameraUtils() {}
	
	/**
     * Determines a suitable camera preview resolution for the given screen resolution.
     * 
     * @param parameters Camera parameters.
     * @param screenResolution Screen resolution. 
     * @return Suitable resolution.
     */
	public static Point getCameraResolution(Camera.Parameters parameters, Point screenResolution)
	{
		Point point = null;
		
		String sizeString = parameters.get("preview-size-values");
		if (null == sizeString)
			sizeString = parameters.get("preview-size-value");
		
		if (null != sizeString)
		{
			point = findBestPictureResolution(sizeString, screenResolution);
			Log.d(TAG, sizeString);
			Log.d(TAG, "screenResolution: " + screenResolution.x + "," + screenResolution.y);
			Log.d(TAG, "cameraResolution: " + point.x + "," + point.y);
		}
		else
			point = new Point((screenResolution.x >> 3) << 3, (screenResolution.y >> 3) << 3);
		
		return point;
	}
	
	private static Point findBestResolution(CharSequence rawSizeString, Point screenResolution)
	{
		int width = 0;
		int height = 0;
    
		int bestDiff = Integer.MAX_VALUE;
		
		String[] sizeStrings = COMMA_PATTERN.split(rawSizeString);
		for (String sizeString : sizeStrings)
		{
			sizeString = sizeString.trim();
			
			int dimPosition = sizeString.indexOf('x');
			if (dimPosition >= 0)
			{
				try
				{
					int newX = Integer.parseInt(sizeString.substring(0, dimPosition));
					int newY = Integer.parseInt(sizeString.substring(dimPosition + 1));
					
					// The cost is |dx|+|dy|. With screen 1280x720 and the list "640x480,1280x768",
					// the costs are 880 and 48, so 1280x768 is chosen; an exact match stops the
					// scan early.
					int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
					if (newDiff == 0)
					{
						width = newX;
						height = newY;
						
						break;
					}
					else if (newDiff < bestDiff)
					{
						width = newX;
						height = newY;
						bestDiff = newDiff;
					}
				}
				catch (NumberFormatException nfe)
				{}
			}
		}
		
		// Null when no entry had an 'x' with a parseable number on each side.
		if (width > 0 && height > 0)
			return new Point(width, height);
		
		return null;
	}
	
	public static Object getStaticField(String name, String fieldName) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException
	{
		Class<?> clz = Class.forName(name);
		Field f = clz.getDeclaredField(fieldName);
		
		// The field is made accessible before it is read; for a static field, get ignores its
		// argument.
		f.setAccessible(true);
		
		return f.get(clz);
	}
	
	public static Object invokeStaticMethod(String name, String methodName, Object... params) throws ClassNotFoundException, IllegalAccessException, 
		NoSuchMethodException, InvocationTargetException
	{
		Class<?> clz = Class.forName(name);
		// Only a method with no parameters is looked up, so params must be empty for the call to
		// match; reflection exceptions propagate to the caller.
		Method m = clz.getDeclaredMethod(methodName);
		
		return m.invoke(clz, params);
	}
	
	public static Point getPictureResolution(Camera.Parameters parameters, Point screenResolution)
	{
		Point point = null;
		
		String sizeString = parameters.get("picture-size-values");
		if (null == sizeString)
			sizeString = parameters.get("picture-size-value");
		
		if (null != sizeString)
			point = findBestResolution(sizeString, screenResolution);
		
		// With no list or no usable entry, the screen resolution itself is returned, so the result
		// is not null.
		if (null == point)
			point = new Point(screenResolution.x, screenResolution.y);
		
		return point;
	}
	
	private static Point findBestPictureResolution(CharSequence rawSizeString, Point screenResolution)
	{
		int width = 0;
		int height = 0;
    
		int bestDiff = Integer.MAX_VALUE;
		
		String[] sizeStrings = COMMA_PATTERN.split(rawSizeString);
		for (String sizeString : sizeStrings)
		{
			sizeString = sizeString.trim();
			
			int dimPosition = sizeString.indexOf('x');
			if (dimPosition >= 0)
			{
				try
				{
					int newX = Integer.parseInt(sizeString.substring(0, dimPosition));
					int newY = Integer.parseInt(sizeString.substring(dimPosition + 1));
					
					int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
					// Entries that fit the screen compete by cost. An oversized entry replaces the
					// current pick only when one of its sides is shorter than the pick's, which
					// cannot happen while width and height are still 0. For example, with screen
					// 1280x720 and "1920x1080,640x480", the first entry is skipped and 640x480 is
					// chosen.
					if (newX <= screenResolution.x && newY <= screenResolution.y)
					{
						if (newDiff == 0)
						{
							width = newX;
							height = newY;
							
							break;
						}
						else if (newDiff < bestDiff)
						{
							width = newX;
							height = newY;
							bestDiff = newDiff;
						}
					}
					else if (newX < width || newY < height)
					{
						width = newX;
						height = newY;
						bestDiff = newDiff;
					}
				}
				catch (NumberFormatException nfe)
				{}
			}
		}
		
		if (width > 0 && height > 0)
			return new Point(width, height);
		
		return null;
	}
}
