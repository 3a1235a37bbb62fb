package com.alvinix.cisme.antitheft.network;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.data.DeviceRecord;
import com.alvinix.mobile.comodoantitheft.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

/** The account's requests to the server (see HttpPostTask for the answers). */
public final class AccountService
{
	private AccountService()
	{
	}
	
	/** Logs this device in to get its device id, with no one waiting for the answer. */
	public static void login(Context context, String email, String passwordHash)
	{
		login(context, email, passwordHash, null);
	}
	
	/**
	 * Logs this device in: the server answers with the id it keeps for this device, which is
	 * stored before the handler gets what 1.
	 */
	public static void login(final Context context, String email, String passwordHash, final Handler handler)
	{
		JSONObject request = new JSONObject();
		try
		{
			request.put("email", email);
			request.put("password", passwordHash);
			request.put("token", FirebaseInstanceId.getInstance().getToken());
			request.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
		}
		catch (JSONException e)
		{
			Log.e("AccountService", e.getMessage(), e);
		}
		
		Handler deviceIdHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message response)
			{
				if (response.what == 1)
				{
					try
					{
						String deviceId = new JSONObject((String) response.obj).getString("deviceId");
						AppPreferences.getInstance(context).setDeviceIdNumber(deviceId);
					}
					catch (Exception e)
					{
						Log.e("AccountService", e.getMessage(), e);
						response.what = 0;
					}
				}
				if (handler != null)
					handler.sendMessage(handler.obtainMessage(response.what, response.obj));
			}
		};
		post(context, "login", request, deviceIdHandler, context.getString(R.string.login_progress));
	}
	
	/** Creates the account: the handler gets what 1 on success, 2 where the user exists. */
	public static void signUp(Context context, String email, String passwordHash, Handler handler)
	{
		JSONObject request = new JSONObject();
		try
		{
			request.put("email", email);
			request.put("password", passwordHash);
		}
		catch (JSONException e)
		{
			Log.e("AccountService", e.getMessage(), e);
		}
		post(context, "signUp", request, handler, context.getString(R.string.login_progress));
	}
	
	/** Registers this device with the account now logged in to, for its device id. */
	public static void saveAccount(Context context, String email, String passwordHash)
	{
		login(context.getApplicationContext(), email, passwordHash);
	}
	
	/** The handler gets what 0 on failure, else the server's list as data "device_list". */
	public static void fetchDeviceList(Context context, final Handler handler, String progressMessage)
	{
		Handler listHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message response)
			{
				Message message = handler.obtainMessage(response.what == 1 ? 1 : 0);
				Bundle data = new Bundle();
				data.putString("device_list", (String) response.obj);
				message.setData(data);
				handler.sendMessage(message);
			}
		};
		post(context, "deviceList", request(context), listHandler, progressMessage);
	}
	
	/** Asks the server to relay a command to another device (see DeviceRecord). */
	public static void sendCommand(Context context, DeviceRecord command, Handler handler)
	{
		JSONObject request = request(context);
		try
		{
			request.put("targetDeviceId", command.targetDeviceId);
			request.put("command", command.command);
			request.put("option1", command.option1);
			request.put("option2", command.option2);
			request.put("option3", command.option3);
		}
		catch (JSONException e)
		{
			Log.e("AccountService", e.getMessage(), e);
		}
		post(context, "sendCommand", request, handler, null);
	}
	
	/** Tells the server that this device got the command of that task. */
	public static void acknowledgeTask(Context context, String taskId)
	{
		JSONObject request = request(context);
		try
		{
			request.put("taskId", taskId);
		}
		catch (JSONException e)
		{
			Log.e("AccountService", e.getMessage(), e);
		}
		post(context, "acknowledgeTask", request, null, null);
	}
	
	/** The logged-in account and this device's id. */
	private static JSONObject request(Context context)
	{
		AppPreferences preferences = AppPreferences.getInstance(context);
		JSONObject request = new JSONObject();
		try
		{
			request.put("email", preferences.getLoginnedEmail());
			request.put("password", preferences.getLoginnedPassword());
			request.put("deviceId", preferences.getDeviceIdNumber());
		}
		catch (JSONException e)
		{
			Log.e("AccountService", e.getMessage(), e);
		}
		return request;
	}
	
	private static void post(Context context, String operation, JSONObject request, Handler handler, String progressMessage)
	{
		HttpPostTask task = new HttpPostTask();
		task.handler = handler;
		task.progressMessage = progressMessage;
		task.post(StoragePaths.getServerUrl("/ws.php?op=" + operation), request.toString().getBytes(), context);
	}
}
