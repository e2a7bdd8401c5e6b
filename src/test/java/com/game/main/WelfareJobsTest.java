/*
 * Each test sets a welfares list, drives the module through MainActivity or the fixture helpers,
 * and checks the visible effect: bitmap sizes, dialog and icon visibility and parent, the started
 * intent and the clipboard text. Clicks use performClick on the views' image fields, and
 * getNextStartedActivity reads what the click launched.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

import org.junit.Test;

/** One test for each thing the module does: the dialog, the icon, their clicks and close buttons, the list. */
public class WelfareJobsTest extends WelfareFixture {

	/**
	 * A type-10 item with no fimage or url: the tests expect its click to open the store, or to
	 * launch the app once it is installed.
	 */
	static final String STORE_ITEM = "[{'icon':'http://localhost:{port}/icon2.png','type':10,'pkgName':'com.example.partner',"
			+ "'actionFmt':'gift-2'}]";

	@Test
	public void startShowsDialogWithItsPicture() throws Exception {
		setWelfares(DAY_ITEM);
		startMain();
		assertTrue(manager().sView.isShowing());
		// poster1.png is 200 x 300: narrower than 80% of the screen, so scaled to 75% of its width
		Bitmap picture = shown(manager().sView.mWebImgView);
		// Example: on a 320 px screen, 80% is 256 px, so the 200 px poster is drawn 240 px wide
		// and 360 px tall.
		assertEquals(Math.round(screenWidth() * 0.75f), picture.getWidth());
		assertEquals(picture.getWidth() * 3 / 2, picture.getHeight(), 1);
		// a second screen gets a dialog of its own
		startMain();
		assertSame(activity, manager().sView.mContext);
	}

	@Test
	public void dialogClickOpensPageCopiesAndHidesDayItemForToday() throws Exception {
		setWelfares(DAY_ITEM);
		WelfareView dialog = shownDialog();
		// One tap on a day item both opens its url and copies actionFmt.
		dialog.mWebImgView.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost/page", opened.getDataString());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("gift-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// After the close, a new show request on the same day must not bring the dialog back; 20
		// tries keep this negative wait to about 1 s.
		dialog.mCloseImgView.performClick();
		manager().showWelfareDialog(activity);
		assertFalse(waitFor(() -> dialog.isShowing(), 20));
	}

	@Test
	public void dialogCloseDismisses() throws Exception {
		setWelfares(DAY_ITEM);
		WelfareView dialog = shownDialog();
		dialog.mCloseImgView.performClick();
		assertTrue(waitFor(() -> !dialog.isShowing(), 20));
	}

	@Test
	public void startShowsIconOneSixthOfScreenWide() throws Exception {
		setWelfares(DAY_ITEM);
		startMain();
		WelfareItem icon = manager().sItem;
		// Example: a 320 px screen gives 53.3, and a 53 px bitmap is within the delta of 1.
		assertEquals(screenWidth() / 6f, shown(icon.mWebImgView).getWidth(), 1);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertTrue(icon.getParent() != null);
		// a second screen gets an icon of its own
		startMain();
		// The new icon must hang on the new activity's content view and not stay on the first.
		assertSame(activity.findViewById(android.R.id.content), manager().sItem.getParent());
	}

	@Test
	public void iconClickOpensStoreOrLaunchesAndLoadsNextItem() throws Exception {
		settings().putString("UMENG_CHANNEL", "test-channel");
		setWelfares(STORE_ITEM);
		WelfareItem icon = shownIcon();
		Bitmap first = shown(icon.mWebImgView);
		icon.mWebImgView.performClick();
		assertEquals("market://details?id=com.example.partner&referrer=test-channel",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// With a one-item list the next item is the same entry, so this waits for a different
		// Bitmap object, not for different content.
		assertTrue(waitFor(() -> shown(icon.mWebImgView) != first, 100));

		// Once the package is installed, the same click must launch it and copy actionFmt instead
		// of opening the store.
		install("com.example.partner");
		Bitmap second = shown(icon.mWebImgView);
		icon.mWebImgView.performClick();
		assertEquals("com.example.partner", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("gift-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(waitFor(() -> shown(icon.mWebImgView) != second, 100));
	}

	@Test
	public void iconCloseHides() throws Exception {
		setWelfares(DAY_ITEM);
		WelfareItem icon = shownIcon();
		icon.mCloseImgView.performClick();
		assertEquals(View.GONE, icon.getVisibility());
	}

	@Test
	public void listReadsEveryField() {
		setWelfares("[{'icon':'i','fimage':'f','type':10,'url':'u','mode':'day','words':'w','actionFmt':'a','pkgName':'p'}]");
		List<WelfareModel> list = manager().getList(activity);
		assertEquals(1, list.size());
		WelfareModel item = list.get(0);
		assertEquals("i", item.getIcon());
		// fimage has no getter, so the field is read directly.
		assertEquals("f", item.fimage);
		assertEquals(10, item.getType());
		assertEquals("u", item.url);
		assertEquals("day", item.getMode());
		assertEquals("w", item.getWords());
		assertEquals("a", item.getActionFmt());
		assertEquals("p", item.pkgName);
		// checkPkg is absent from the JSON and stays false.
		assertFalse(item.isCheckPkg());
	}
}
