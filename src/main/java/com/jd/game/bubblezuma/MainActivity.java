/*
 * Launching the game screen asks the shared WelfareManager first for the floating icon and then
 * for the dialog, both bound to this activity.
 */
package com.jd.game.bubblezuma;

import android.app.Activity;
import android.os.Bundle;

import com.game.main.WelfareManager;

/**
 * The game's start: shows the welfare icon and dialog.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WelfareManager.getInstance().showWelfareItem(this);
		WelfareManager.getInstance().showWelfareDialog(this);
	}
}
