/*
 * Stand-in for Umeng's game analytics, which no registry here serves: onEvent only logs the event id.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {

	public static void onEvent(Context context, String eventId) {
		Log.i("UMGameAgent", eventId);
	}
}
