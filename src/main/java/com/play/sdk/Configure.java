/*
 * Reads the app's manifest meta-data through PackageManager on every call and turns each value
 * into text. isOpen counts a switch as on only for "1" or "true". The named getters fix the keys
 * for the awards list and the channel.
 */
package com.play.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The module's settings: the app manifest's meta-data entries.
 */
public class Configure {

	/**
	 * The value as text, "" when the key is absent (aapt stores "1" as an Integer).
	 */
	public static String getConfigParams(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			if (value != null) {
				// String.valueOf turns an Integer 1 into "1", so isOpen treats numbers and strings
				// alike.
				return String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not found gives the same empty result as an absent key.
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isOpen(Activity activity, String key) {
		String value = getConfigParams(activity, key);
		return "1".equals(value) || "true".equals(value);
	}

	public static String getAwards(Activity activity) {
		return getConfigParams(activity, "awards");
	}

	public static String getChannel(Context context) {
		return getConfigParams(context, "UMENG_CHANNEL");
	}
}
