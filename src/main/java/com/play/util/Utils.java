/*
 * Helpers over PackageManager. isInstalled turns the NameNotFoundException from getPackageInfo
 * into false. RunApp starts a package's launcher activity and does nothing when the package has
 * none. getStyleId looks up a style resource by name and gives 0 when there is none.
 */
package com.play.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Utils {

	public static boolean isInstalled(Context context, String pkgName) {
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void RunApp(Context context, String pkgName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}
}
