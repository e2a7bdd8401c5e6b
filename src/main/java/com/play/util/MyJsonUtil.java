/*
 * Wraps JSONObject's opt methods, so a field that is absent or cannot be converted gives false, an
 * empty string or the caller's default instead of a JSONException.
 */
package com.play.util;

import org.json.JSONObject;

/**
 * Reads a field of a JSON object, with a default when it is absent.
 */
public class MyJsonUtil {

	public static boolean toBoolean(JSONObject json, String key) {
		return json.optBoolean(key, false);
	}

	public static String toVString(JSONObject json, String key) {
		return json.optString(key, "");
	}

	public static int toInt(JSONObject json, String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}
}
