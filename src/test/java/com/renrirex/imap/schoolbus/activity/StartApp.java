package com.renrirex.imap.schoolbus.activity;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the SchoolBus stand-in serves, Robolectric hosts the app as a phone does, the
 * launcher activity starts, and the first screen that settles is printed. Run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Must run before Robolectric creates the Application, so the server address is already in the
	 * system property.
	 */
	@BeforeClass
	public static void serve() {
		Phone.serve();
	}

	@Test
	public void start() {
		Phone phone = new Phone();
		try {
			Activity shown = phone.launch();
			System.out.println("Started " + shown.getClass().getSimpleName() + " from " + Phone.server.url());
			// With nothing saved the splash's login is refused and the login screen opens.
			shown = phone.next(LoginActivity.class);
			// Waits until at least one toast has shown.
			phone.waitFor("the login screen's own try", () -> phone.toast() != null);
			System.out.println("Shown: " + shown.getClass().getSimpleName() + ", toast: " + phone.toast());
			System.out.println("Texts: " + Phone.texts(shown.getWindow().getDecorView()));
		} finally {
			phone.close();
		}
	}
}
