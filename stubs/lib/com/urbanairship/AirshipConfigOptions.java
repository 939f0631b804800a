package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for Urban Airship's AirshipConfigOptions: the push keys an app takes off with. Not the
 * library's code.
 */
public class AirshipConfigOptions {

	public boolean inProduction;
	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;
	public String gcmSender;

	/** Options with nothing set: the app supplies its keys. */
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
