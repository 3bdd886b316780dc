/*
 * Adds shared menu state and a settings button listener to RestActivity. The three flags are
 * static, so every screen reads and writes the same values. SetButtonListener is an inner class,
 * so it starts SettingsActivity from whichever enclosing activity created it.
 */
package com.renrirex.imap.schoolbus.activity;

import android.content.Intent;
import android.view.View;

import com.renrirex.imap.rest.client.RestActivity;

/**
 * Base of the screens with the bottom menu. The flags record where the menu stood when a screen
 * was left.
 */
public class MenuBaseActivity extends RestActivity {
	public static boolean isLeftOutScreen = false;
	public static boolean isLeftOutScreenRecord = false;
	public static boolean isMoved = false;

	/**
	 * The "setup" button: opens the settings.
	 */
	protected class SetButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MenuBaseActivity.this, SettingsActivity.class);
			startActivity(intent);
		}
	}
}
