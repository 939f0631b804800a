package com.urbanairship;

import android.app.Application;

/**
 * Stand-in for Urban Airship's UAirship: push set-up that takes off and registers for nothing. Not the
 * library's code.
 */
public class UAirship {

	public static void takeOff(Application application, AirshipConfigOptions configOptions) {
		// Nothing is registered.
	}
}
