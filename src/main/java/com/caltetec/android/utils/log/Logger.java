/*
 * Writes an exception to Android's error log under a tag; without a message, the exception's own
 * is used, or "null" when it has none.
 */
package com.caltetec.android.utils.log;

import android.util.Log;

public class Logger {

	public static void log(String tag, Exception e) {
		log(tag, String.valueOf(e.getMessage()), e);
	}

	public static void log(String tag, String message, Exception e) {
		Log.e(tag, message, e);
	}
}
