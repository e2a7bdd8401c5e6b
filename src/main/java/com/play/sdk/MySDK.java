/*
 * Makes one instance on the first getSDK call and bundles small platform helpers: int counters in
 * the private preferences file "mysdk", a clipboard copy, a store page opened by market URI, and
 * one shared Random. The counters live in preferences, not in the object.
 */
package com.play.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Random;

public class MySDK {

	static MySDK sdk = null;
	static Random rand = new Random();

	public static MySDK getSDK() {
		if (sdk == null) {
			sdk = new MySDK();
		}
		return sdk;
	}

	/**
	 * Counts kept under a key in one preferences file; 0 when never stored.
	 */
	public int get(Activity activity, String key) {
		return activity.getSharedPreferences("mysdk", Context.MODE_PRIVATE).getInt(key, 0);
	}

	public void put(Activity activity, String key, int value) {
		activity.getSharedPreferences("mysdk", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}

	public void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * Opens the package's store page, with the channel as referrer.
	 */
	public void toPlay(Context context, String pkgName, String channel) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + pkgName + "&referrer=" + channel));
		context.startActivity(intent);
	}

	/**
	 * 0 to n-1.
	 */
	public static int random(int n) {
		// nextInt throws IllegalArgumentException when n is 0 or negative.
		return rand.nextInt(n);
	}
}
