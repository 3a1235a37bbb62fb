/*
 * Keeps one shared camera controller. getInstance records the screen and display sizes and returns
 * the single instance. openCamera chooses a camera and opens it. The preview and picture-size
 * methods act on the public camera field. openCamera returns its camera without storing it, so the
 * caller must assign it to camera before isOpen, startPreview, stopPreview or getPictureSize have
 * any effect. The previewing flag keeps start and stop from running twice in a row.
 */
package com.alvinix.cisme.antitheft.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class CameraManager
{
	/** Log tag. */
	public final static String TAG = "CameraManager";
	
	/** Screen resolution. */
	public static Point screenResolution;
	
	/** Display screen size. */
	public static Point displaySize;
	
	public Point pictureSize;
	
	public Camera camera;
	private int cameraCount;
	public boolean flashEnabled;
	public boolean previewing;
	
	private static CameraManager instance;
	
	private CameraManager()
	{
		this.flashEnabled = false;
		this.previewing = false;
	}
	
	/**
	 * Get instance of CameraManager.
	 * 
	 * @param screenResolution Screen resolution.
	 * @param displaySize Display screen size.
	 * @return CameraManager.
	 */
	public static synchronized CameraManager getInstance(Point screenResolution, Point displaySize)
	{
		// The static sizes are overwritten on every call, even when the instance already exists,
		// so the most recent caller's values are the ones kept.
		CameraManager.screenResolution = screenResolution;
		CameraManager.displaySize = displaySize;
		
		if (null == instance)
			instance = new CameraManager();
		
		return instance;
	}
	
	/**
	 * Open the front camera if there is one, otherwise the default camera.
	 * 
	 * @return The camera.
	 */
	public final Camera openCamera()
	{	
		// Uses reflection to step through the cameras by index and open the first one whose facing
		// equals CAMERA_FACING_FRONT. If there is no front camera, or any reflective call throws,
		// it logs the error and falls back to Camera.open().
		try
		{
			Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
			if (null != cameraInfoClass)
			{	
				Object cameraInfo = cameraInfoClass.newInstance();
                
                // cameraCount is set here as a side effect and keeps its previous value if this
                // lookup throws.
                this.cameraCount = (Integer)CameraUtils.invokeStaticMethod("android.hardware.Camera", "getNumberOfCameras", new Object[] { });
                Class<?> cameraClass = Class.forName("android.hardware.Camera");
                Field field = cameraInfo.getClass().getField("facing");
                Method getCameraInfoMethod = cameraClass.getMethod("getCameraInfo", int.class, cameraInfoClass);
                	
                for (int i = 0; i < this.cameraCount; ++i)
                {
                    getCameraInfoMethod.invoke(null, i, cameraInfo);
                    int facing = field.getInt(cameraInfo);
                    if (facing == (Integer)CameraUtils.getStaticField("android.hardware.Camera$CameraInfo", "CAMERA_FACING_FRONT"))
                    {
                    	Method cameraOpenMethod = cameraClass.getMethod("open", int.class);
                        return (Camera)cameraOpenMethod.invoke(null, i);
                    }
                }
            }
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
		
		return Camera.open();
	}
	
	/**
	 * Determine whether camera is opened.
	 * 
	 * @return boolean value for this question.
	 */
	public final synchronized boolean isOpen()
	{
		return this.camera != null;
	}
	
	/**
	 * Tell camera begin capturing frame data.
	 */
	public final synchronized void startPreview()
	{	    
	    if (null != this.camera && !this.previewing)
	    {
	    	this.camera.startPreview();
	        this.previewing = true;
	    }
	}
	
	public final synchronized void stopPreview()
	{
	    if (this.camera != null && this.previewing)
	    {
	        this.camera.setPreviewCallback(null);
	        this.camera.stopPreview();
	        
	        this.previewing = false;
	    }
	}
	
	public final Point getPictureSize()
	{	
		// Parses the current "picture-size" value, e.g. "1280x720" gives (1280, 720). A null
		// camera, a missing value or a malformed one yields null. The pictureSize field is not
		// updated here.
		Point pictureSize = null;
		try
		{
			Camera.Parameters cameraParmeters = this.camera.getParameters();
			
			String newSizeStr = cameraParmeters.get("picture-size");
			if (null != newSizeStr)
			{
				String[] sizeStr = newSizeStr.split("x");
				pictureSize = new Point(Integer.parseInt(sizeStr[0]), Integer.parseInt(sizeStr[1]));
			}
		}
		catch (Exception ex)
		{}
		
		return pictureSize;
	}
}
