package com.alvinix.cisme.antitheft.data;

/**
 * A command for a device as AccountService.sendCommand sends it: lockPassword holds the target
 * device's id, deviceId the command, and the other three its options (the lock message, or the
 * three wipe choices "true"/"false").
 */
public final class DeviceRecord
{
	public String phoneNumber;
	public String simSerial;
	public String subscriberId;
	public String lockPassword;
	public String deviceId;
}
