/*
 * Reads and writes int and boolean settings in a single private preferences file shared by every
 * caller of this class. A missing key gives the caller's default, and each put commits
 * synchronously, so the value is on disk when it returns.
 */
package com.caltetec.android.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		// A key stored with another type makes getInt throw ClassCastException.
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
