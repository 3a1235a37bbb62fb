package com.alvinix.cisme.antitheft.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A device logged in to the account, as the server's device list names it. */
public final class RegisteredDevice implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int deviceId;
	public String displayName;
	public String lastLogin;
	
	/** The devices of the server's list that are still logged in. */
	public static List<RegisteredDevice> parseActiveDevices(JSONArray devices) throws JSONException
	{
		List<RegisteredDevice> result = new ArrayList<RegisteredDevice>();
		for (int i = 0; i < devices.length(); i++)
		{
			JSONObject item = devices.getJSONObject(i);
			if (!item.optBoolean("active"))
				continue;
			
			RegisteredDevice device = new RegisteredDevice();
			device.deviceId = item.getInt("deviceId");
			device.displayName = item.optString("displayName");
			device.lastLogin = item.optString("lastLogin");
			result.add(device);
		}
		return result;
	}
}
