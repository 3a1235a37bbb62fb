/*
 * Carries out remote commands on the device and sends results back to the server. Location and
 * photo read the device and finish later through report; lock and alarm hand off to
 * AntitheftService; wipe deletes in place; isOnline only reports. report is the one path to the
 * server: it adds the logged-in account's email, password and device id to the JSON and posts it
 * under the command's op name.
 */
package com.alvinix.cisme.antitheft.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.camera.BitmapUtils;
import com.alvinix.cisme.antitheft.camera.CameraManager;
import com.alvinix.cisme.antitheft.data.DeviceRecord;
import com.alvinix.cisme.antitheft.network.HttpPostTask;
import com.alvinix.cisme.antitheft.service.AntitheftService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;

/** Carries out the commands the server relays to this device (see MyFirebaseMessagingService). */
public final class CommandHandler
{
	private static final String TAG = "CommandHandler";
	
	public CommandHandler(byte unused)
	{
	}
	
	/** locate: reports this device's position, which the server passes to the account's other devices. */
	public static void reportLocation(final Context context, final String taskId)
	{
		// The handler has to be set before startLocating, which sends its one message to it
		// straight away.
		LocationRequester locationRequester = new LocationRequester(context);
		// The main looper makes handleMessage, and the report it sends, run on the main thread.
		locationRequester.handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message message)
			{
				JSONObject report = new JSONObject();
				try
				{
					report.put("taskId", taskId);
					// -1 is what LocationRequester sends with no known position, and the default
					// for a missing key; String.valueOf makes it "-1.0".
					report.put("latitude", String.valueOf(message.getData().getDouble("latitude", -1)));
					report.put("longitude", String.valueOf(message.getData().getDouble("longitude", -1)));
				}
				catch (JSONException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
				report(context, "location", report);
			}
		};
		locationRequester.startLocating();
	}
	
	/** lock: the lock screen with the message. */
	public static void lockWithMessage(Context context, String message)
	{
		Intent intent = new Intent(context, AntitheftService.class);
		intent.putExtra("action", "lock");
		intent.putExtra("lockMessage", message);
		ContextCompat.startForegroundService(context, intent);
	}
	
	/** alarm: the lock screen with the alarm. */
	public static void lockWithAlarm(Context context)
	{
		Intent intent = new Intent(context, AntitheftService.class);
		intent.putExtra("action", "lock");
		intent.putExtra("alarm", 1);
		ContextCompat.startForegroundService(context, intent);
	}
	
	/** takephoto: uploads a picture from the front camera, turned upright and fitted to the screen. */
	public static void captureImage(final Context context, final String taskId)
	{
		Point screen = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
		final CameraManager cameraManager = CameraManager.getInstance(screen, screen);
		try
		{
			cameraManager.camera = cameraManager.openCamera();
			// The preview must run before takePicture, and an off-screen SurfaceTexture gives it a
			// target with no view on screen.
			cameraManager.camera.setPreviewTexture(new SurfaceTexture(0));
			cameraManager.startPreview();
			cameraManager.camera.takePicture(null, null, new Camera.PictureCallback()
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera)
				{
					// The camera is stopped and released before decoding, so it is free again even
					// when the method returns at "No picture".
					cameraManager.stopPreview();
					camera.release();
					cameraManager.camera = null;
					
					Bitmap picture = BitmapUtils.rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
					if (picture == null)
					{
						Log.e(TAG, "No picture");
						return;
					}
					// Fits the upright picture inside CameraManager.screenResolution without
					// enlarging it: 3000x4000 against 1080x1920 gives min(0.36, 0.48) = 0.36, so
					// 1080x1440; a smaller picture keeps scale 1.
					float scale = Math.min(1f, Math.min((float) CameraManager.screenResolution.x / picture.getWidth(),
							(float) CameraManager.screenResolution.y / picture.getHeight()));
					picture = BitmapUtils.scaleBitmap(picture, scale);
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					picture.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
					
					JSONObject report = new JSONObject();
					try
					{
						report.put("taskId", taskId);
						// NO_WRAP keeps the Base64 text on one line, without the line breaks the
						// default flag adds.
						report.put("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
					}
					catch (JSONException e)
					{
						Log.e(TAG, e.getMessage(), e);
					}
					report(context, "photo", report);
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
			// The failure can come after openCamera succeeded, e.g. in setPreviewTexture, so an
			// open camera is released and the shared manager's field cleared.
			if (cameraManager.camera != null)
			{
				cameraManager.camera.release();
				cameraManager.camera = null;
			}
		}
	}
	
	/**
	 * wipe: personal data (contacts, call log, SMS) where option1 is "true", the media files in the
	 * public picture and video folders where option2 is, a factory reset where option3 is.
	 */
	public static void startRemoteWipe(Context context, DeviceRecord choices)
	{
		// "true".equals treats null or any other value as not chosen.
		if ("true".equals(choices.option1))
		{
			ContentResolver resolver = context.getContentResolver();
			for (Uri personalData : new Uri[] { ContactsContract.RawContacts.CONTENT_URI, CallLog.Calls.CONTENT_URI, Uri.parse("content://sms") })
			{
				// Each source has its own try, so a failed delete, say of SMS, doesn't stop the
				// others.
				try
				{
					resolver.delete(personalData, null, null);
				}
				catch (Exception e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		if ("true".equals(choices.option2))
		{
			for (String folder : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES })
				deleteMedia(Environment.getExternalStoragePublicDirectory(folder));
		}
		if ("true".equals(choices.option3))
		{
			// wipeData throws SecurityException unless the app is an active device admin; it runs
			// after the other deletions.
			try
			{
				((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).wipeData(0);
			}
			catch (SecurityException e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
	
	/** isOnline: tells the server this device is on. */
	public static void reportOnline(Context context)
	{
		report(context, "isOnline", new JSONObject());
	}
	
	private static void deleteMedia(File folder)
	{
		// listFiles gives null for a missing or unreadable folder, which ends this branch.
		File[] files = folder.listFiles();
		if (files == null)
			return;
		
		for (File file : files)
		{
			// Only files whose name maps to an image or video type go: "a.jpg" gives image/jpeg
			// and is deleted, "notes.txt" or an unknown extension stays; folders are entered,
			// never removed.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (file.isDirectory())
				deleteMedia(file);
			else if (type != null && (type.startsWith("image/") || type.startsWith("video/")))
				file.delete();
		}
	}
	
	/** Posts the report to the server as this device of the logged-in account. */
	private static void report(Context context, String operation, JSONObject report)
	{
		AppPreferences preferences = AppPreferences.getInstance(context);
		try
		{
			report.put("email", preferences.getLoginnedEmail());
			report.put("password", preferences.getLoginnedPassword());
			report.put("deviceId", preferences.getDeviceIdNumber());
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
		// The op name picks the server operation, e.g. "location" posts to /ws.php?op=location;
		// the body is the JSON text in the platform's default charset.
		new HttpPostTask().post(StoragePaths.getServerUrl("/ws.php?op=" + operation), report.toString().getBytes(), context);
	}
}
