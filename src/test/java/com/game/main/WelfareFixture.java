/*
 * Base class for the welfare tests. Before each test it clears the WelfareManager singleton,
 * starts an image server on a free port and builds a plain Activity; after each test it stops the
 * server. Items reach the code under test as the welfares string written into Robolectric's
 * package meta-data, and install registers fake packages. The show helpers call WelfareManager and
 * then poll with waitFor until a bitmap or a showing dialog appears.
 */
package com.game.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import cdn.ImageServer;

import com.jd.game.bubblezuma.MainActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets the stub image server on a port of its own and sets its items through the
 * manifest meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WelfareFixture {

	/**
	 * The page url carries no port: the tests only compare it with the data of the opened intent.
	 */
	static final String DAY_ITEM = "[{'icon':'http://localhost:{port}/icon1.png','fimage':'http://localhost:{port}/poster1.png',"
			+ "'url':'http://localhost/page','mode':'day','words':'w1','actionFmt':'gift-1'}]";

	ImageServer server;
	Activity activity;

	@Before
	public void startServer() throws Exception {
		// Without this reset, the sView and sItem of an earlier test would carry over into this
		// one.
		WelfareManager.manager = null;
		// Port 0 lets the system choose a free port; getPort reports the real one, which
		// setWelfares writes into the URLs.
		server = new ImageServer(0, new File("stubs/images"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	Bundle settings() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The tests set isWelfare, awards, UMENG_CHANNEL and welfares in this bundle, and
		// getConfigParams reads them from it on its next call.
		return shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
	}

	/** Sets the "welfares" list; {port} stands for the image server's port, ' for ". */
	void setWelfares(String json) {
		settings().putString("welfares", json.replace("{port}", "" + server.getPort()).replace('\'', '"'));
	}

	void install(String pkgName) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkgName;
		shadowOf(pm).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkgName;
		launcher.activityInfo.name = pkgName + ".Main";
		// Registers the launcher intent that getLaunchIntentForPackage looks for, so RunApp starts
		// a component in pkgName.
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkgName), launcher);
	}

	/** Runs the main looper until the condition holds or the tries run out; says whether it held. */
	static boolean waitFor(BooleanSupplier condition, int tries) throws InterruptedException {
		for (int i = 0; i < tries; i++) {
			// Runs the work posted to the main thread before each check, so its results can be
			// seen.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// At 50 ms a try, 100 tries wait about 5 s at most.
			Thread.sleep(50);
		}
		return false;
	}

	static Bitmap shown(ImageView view) {
		// Tests compare the identity of the returned Bitmap to tell that a new picture has been
		// set.
		return view != null && view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	WelfareManager manager() {
		return WelfareManager.getInstance();
	}

	WelfareView shownDialog() throws InterruptedException {
		manager().showWelfareDialog(activity);
		assertTrue(waitFor(() -> manager().sView.isShowing(), 100));
		return manager().sView;
	}

	/** Starts the game and waits for both pictures, so no load runs on into the next test. */
	void startMain() throws InterruptedException {
		// Replaces the plain activity, so the helpers and assertions that follow use the game
		// screen.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(waitFor(() -> shown(manager().sView.mWebImgView) != null
				&& shown(manager().sItem.mWebImgView) != null, 100));
	}

	WelfareItem shownIcon() throws InterruptedException {
		manager().showWelfareItem(activity);
		assertTrue(waitFor(() -> shown(manager().sItem.mWebImgView) != null, 100));
		return manager().sItem;
	}

	int screenWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
