package com.urbanairship;

import android.util.Log;

/**
 * Stand-in for Urban Airship's Logger: the library's log level. Not the library's code.
 */
public class Logger {

	public static int logLevel = Log.ERROR;
}
