/*
 * Calls super.onCreate first, so all of LoginActivity's start-up runs, and then replaces the
 * content with the activity_splash layout, looked up by name at run time.
 */
package com.renrirex.imap.schoolbus.activity;

import android.os.Bundle;

/**
 * The launcher screen: LoginActivity's start with the splash layout shown. Saved credentials log
 * in on their own; without them LoginActivity opens.
 */
public class SplashActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("activity_splash", "layout", getPackageName()));
	}
}
