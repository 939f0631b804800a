package com.urbanairship;

import android.app.Application;

/**
 * Stand-in for Urban Airship's UAirship: push set-up that records the options it took off with and
 * registers for nothing. Not the library's code.
 */
public class UAirship {

	static AirshipConfigOptions options;

	public static void takeOff(Application application, AirshipConfigOptions configOptions) {
		options = configOptions;
	}
}
