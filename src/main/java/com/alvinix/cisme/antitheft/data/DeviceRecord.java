package com.alvinix.cisme.antitheft.data;

/**
 * A command for a device as AccountService.sendCommand sends it, with up to three options (the
 * lock message, or the three wipe choices "true"/"false").
 */
public final class DeviceRecord
{
	public String option1;
	public String option2;
	public String option3;
	public String targetDeviceId;
	public String command;
}
