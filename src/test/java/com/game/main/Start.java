/*
 * Runs the whole start-up once under Robolectric and prints what appeared instead of asserting it.
 * It serves stubs/images on the port of the first welfares entry's icon URL, launches
 * MainActivity, and polls until both the dialog and the icon hold a bitmap. It then prints the
 * screen width, the state of each view and the size of each picture. The server is stopped in
 * finally, so its port is freed even when a step throws.
 */
package com.game.main;

import static com.game.main.WelfareFixture.shown;
import static com.game.main.WelfareFixture.waitFor;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import cdn.ImageServer;

import com.jd.game.bubblezuma.MainActivity;
import com.play.sdk.Configure;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the stub image server on the port the manifest's settings name, MainActivity
 * launched, and what the screen holds once the pictures have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Throws a JSONException when the meta-data has no welfares array or its first object has
		// no icon.
		String icon = new JSONArray(Configure.getConfigParams(app, "welfares")).getJSONObject(0).getString("icon");
		ImageServer server = new ImageServer(Uri.parse(icon).getPort(), new File("stubs/images"));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			WelfareManager manager = WelfareManager.getInstance();
			// The result of waitFor is ignored: after 200 tries, about 10 s of sleeps, the prints
			// still run and may report none.
			waitFor(() -> shown(manager.sView.mWebImgView) != null
					&& shown(manager.sItem.mWebImgView) != null, 200);
			System.out.println("screen width: " + app.getResources().getDisplayMetrics().widthPixels + " px");
			System.out.println("dialog showing: " + manager.sView.isShowing() + ", picture: "
					+ size(shown(manager.sView.mWebImgView)));
			System.out.println("icon shown: " + (manager.sItem.getParent() != null && manager.sItem.isShown())
					+ ", picture: " + size(shown(manager.sItem.mWebImgView)));
		} finally {
			server.stop();
		}
	}

	static String size(Bitmap bitmap) {
		return bitmap == null ? "none" : bitmap.getWidth() + " x " + bitmap.getHeight() + " px";
	}
}
