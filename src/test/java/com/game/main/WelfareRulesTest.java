/*
 * Tests the gate that decides whether anything appears, failed and empty picture loads, the
 * picture cache in cacheDir/large, the dialog's launch path, the once-a-day rule for day items,
 * and how getList parses and filters the list. Some tests call WelfareView and WelfareItem
 * directly with a WelfareListener of their own, so they can hear load results without the manager.
 */
package com.game.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The rules and error paths that the dialog, the icon and the list rest on. */
public class WelfareRulesTest extends WelfareFixture {

	void showBoth() {
		manager().showWelfareDialog(activity);
		manager().showWelfareItem(activity);
	}

	@Test
	public void gateNeedsSwitchOwnTagAndItems() throws Exception {
		setWelfares(DAY_ITEM);
		// With the switch off, neither view is created and both fields stay null.
		settings().putString("isWelfare", "0");
		showBoth();
		assertNull(manager().sView);
		assertNull(manager().sItem);

		settings().putString("isWelfare", "true");
		// Entries are trimmed pieces of a comma list; only "wicon" is one of the module's tags
		// here, so only the icon appears.
		settings().putString("awards", "splash, wicon ");
		showBoth();
		assertNull(manager().sView);
		assertTrue(waitFor(() -> shown(manager().sItem.mWebImgView) != null, 100));

		settings().putString("awards", "wdialog");
		// Cleared so that the next assertNull shows the icon was not made again.
		manager().sItem = null;
		showBoth();
		assertTrue(waitFor(() -> manager().sView.isShowing(), 100));
		assertNull(manager().sItem);

		manager().sView = null;
		settings().putString("awards", "wdialog,wicon");
		// With both tags on, an empty list still creates nothing.
		setWelfares("[]");
		showBoth();
		assertNull(manager().sView);
		assertNull(manager().sItem);
	}

	WelfareModel item(String picture) {
		WelfareModel item = new WelfareModel();
		item.setIcon(picture);
		item.setFimage(picture);
		item.setWords("w");
		return item;
	}

	/** Loads a picture through the dialog or the icon with a listener of the test's own: "loaded" or "error". */
	String load(boolean dialog, String picture) throws InterruptedException {
		AtomicReference<String> heard = new AtomicReference<>();
		WelfareListener listener = new WelfareListener() {
			public void error() {
				heard.set("error");
			}

			public void loaded() {
				heard.set("loaded");
			}
		};
		if (dialog) {
			new WelfareView(activity).loadAD(activity, listener, item(picture));
		} else {
			new WelfareItem(activity).loadAD(activity, listener, item(picture));
		}
		// The wait result is ignored: the method returns null when no listener call arrives within
		// about 5 s.
		waitFor(() -> heard.get() != null, 100);
		return heard.get();
	}

	String served(String name) {
		return "http://localhost:" + server.getPort() + "/" + name;
	}

	@Test
	public void emptyOrFailedPictureIsNotShown() throws Exception {
		// The icon URL answers 404 and fimage is empty, so the icon must end GONE and the dialog
		// must never show.
		setWelfares("[{'icon':'" + served("missing.png") + "','fimage':'','words':'w'}]");
		showBoth();
		assertTrue(waitFor(() -> manager().sItem.getVisibility() == View.GONE, 100));
		assertFalse(waitFor(() -> manager().sView.isShowing(), 10));

		// Here it is the dialog's own picture that gets a 404.
		setWelfares("[{'fimage':'" + served("missing.png") + "','words':'w'}]");
		manager().showWelfareDialog(activity);
		assertFalse(waitFor(() -> manager().sView.isShowing(), 20));

		assertEquals("error", load(true, served("missing.png")));
		assertEquals("error", load(false, served("missing.png")));
	}

	void cache(String name, byte[] content) throws Exception {
		File large = new File(activity.getCacheDir(), "large");
		large.mkdirs();
		Files.write(new File(large, name).toPath(), content);
	}

	@Test
	public void smallCachedPictureIsFetchedAgainLargeOneReused() throws Exception {
		byte[] png = Files.readAllBytes(new File("stubs/images/poster1.png").toPath());
		// a decodable picture of more than 1000 bytes that the server does not have
		cache("cached.png", Arrays.copyOf(png, png.length + 1000));
		for (boolean dialog : new boolean[] { true, false }) {
			// Rewritten in each round, so both views meet a 6-byte file that must be fetched
			// again; cached.png is not on the server, so its "loaded" shows the cached copy was
			// used.
			cache("poster1.png", "broken".getBytes());
			assertEquals("loaded", load(dialog, served("poster1.png")));
			assertEquals("loaded", load(dialog, served("cached.png")));
		}
	}

	@Test
	public void dialogClickLaunchesInstalledTarget() throws Exception {
		install("com.example.partner");
		// With the package installed, a click on the picture must launch the package rather than
		// open the url.
		setWelfares("[{'fimage':'" + served("poster2.png") + "','pkgName':'com.example.partner','url':'http://localhost/page'}]");
		shownDialog().mWebImgView.performClick();
		assertEquals("com.example.partner", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void clickedDayIconIsNotShownAgainToday() throws Exception {
		setWelfares(DAY_ITEM);
		WelfareItem icon = shownIcon();
		Bitmap first = shown(icon.mWebImgView);
		// the click loads the next item, a day item of its own, into the view
		setWelfares(DAY_ITEM.replace("w1", "w2").replace("1.png", "2.png"));
		icon.mWebImgView.performClick();
		assertTrue(waitFor(() -> shown(icon.mWebImgView) != first, 100));
		// clicked in its turn, that item is hidden at once and not shown again today
		icon.mWebImgView.performClick();
		assertEquals(View.GONE, icon.getVisibility());
		manager().showWelfareItem(activity);
		// Even after a new showWelfareItem, the icon stays hidden for the rest of the day.
		assertFalse(waitFor(() -> icon.getVisibility() == View.VISIBLE, 20));
	}

	@Test
	public void listDefaultsTypeFiltersUninstalledAndStopsAtBadJson() {
		install("com.example.there");
		// b is dropped because its checked package is not installed; entry 7 is not an object, so
		// parsing stops there and d is lost as well.
		setWelfares("[{'words':'a'},{'words':'b','checkPkg':true,'pkgName':'com.example.missing'},"
				+ "{'words':'c','checkPkg':true,'pkgName':'com.example.there'},7,{'words':'d'}]");
		List<WelfareModel> list = manager().getList(activity);
		assertArrayEquals(new String[] { "a", "c" }, list.stream().map(WelfareModel::getWords).toArray());
		// An absent type reads as 1.
		assertEquals(1, list.get(0).getType());

		setWelfares("not json");
		// Text that is not JSON gives an empty list, not an exception.
		assertTrue(manager().getList(activity).isEmpty());
	}
}
