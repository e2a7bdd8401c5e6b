package com.game.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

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
		String icon = new JSONArray(Configure.getConfigParams(app, "welfares")).getJSONObject(0).getString("icon");
		ImageServer server = new ImageServer(Uri.parse(icon).getPort(), new File("stubs/images"));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			WelfareManager manager = WelfareManager.getInstance();
			for (int i = 0; i < 200 && (picture(manager.sView.mWebImgView) == null
					|| picture(manager.sItem.mWebImgView) == null); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("screen width: " + app.getResources().getDisplayMetrics().widthPixels + " px");
			System.out.println("dialog showing: " + manager.sView.isShowing() + ", picture: "
					+ size(picture(manager.sView.mWebImgView)));
			System.out.println("icon shown: " + (manager.sItem.getParent() != null && manager.sItem.isShown())
					+ ", picture: " + size(picture(manager.sItem.mWebImgView)));
		} finally {
			server.stop();
		}
	}

	static Bitmap picture(ImageView view) {
		return view != null && view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	static String size(Bitmap bitmap) {
		return bitmap == null ? "none" : bitmap.getWidth() + " x " + bitmap.getHeight() + " px";
	}
}
