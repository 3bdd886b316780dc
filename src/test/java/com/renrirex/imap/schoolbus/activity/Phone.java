package com.renrirex.imap.schoolbus.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SchoolBusServer;

/**
 * The host's part in the app's tests: the SchoolBus stand-in, the phone (its device id), the
 * launcher, and a user who waits for screens, types and taps.
 */
public class Phone {
	/**
	 * Shared by every Phone and test in the JVM, and null until the first serve().
	 */
	static SchoolBusServer server = null;
	static final String USER = "13800000000";
	static final String PASSWORD = "123456";

	/**
	 * The last entry is the foreground screen: open pauses it and leaveAndReturn cycles it.
	 */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
	Activity current = null;
	/**
	 * ShadowDialog keeps returning the latest dialog after it has been handled, so the one already
	 * given out must be told apart.
	 */
	private AlertDialog lastDialog = null;

	/**
	 * Starts the stand-in with fresh data on the same port each time. The first call must come
	 * before the Application is created (from @BeforeClass), as it sets schoolbus.server.
	 */
	static void serve() {
		// Stays 0 on the first call; later calls read the running server's port from its URL so
		// the new server sits at the address already stored in schoolbus.server.
		int port = 0;
		try {
			if (server != null) {
				port = new URL(server.url()).getPort();
				server.stop();
			}
		} catch (Exception e) {
			// Wraps checked exceptions from parsing the URL or stopping the server.
			throw new IllegalStateException(e);
		}
		server = SchoolBusServer.start(port, "stubs/schoolbus-data.json");
		System.setProperty("schoolbus.server", server.url());
	}

	/** A phone with the registered user's device id, talking to fresh stand-in data. */
	Phone() {
		this("device-0001");
	}

	Phone(String deviceId) {
		// Restarting here means logins or changes made by an earlier test don't reach this one.
		serve();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadowed TelephonyManager returns this id to the app's getDeviceId calls.
		shadowOf(tm).setDeviceId(deviceId);
	}

	/** Taps the app's icon: starts the launcher activity the manifest names. */
	Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Opens the activity an intent names, pausing the one shown. */
	@SuppressWarnings("unchecked")
	Activity open(Intent intent) {
		try {
			// The intent must name its component; an implicit intent has a null component and
			// fails here with a NullPointerException.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// A screen that already called finish is left alone; only a live one is paused and
			// stopped before the next is created.
			if (current != null && !current.isFinishing()) {
				opened.get(opened.size() - 1).pause().stop();
			}
			// setup() runs create, start, resume and makes the window visible, so the returned
			// activity is fully shown.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			opened.add(controller);
			current = controller.get();
			return current;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Index 0 is the first activity opened, usually the launcher.
	 */
	Activity opened(int index) {
		return opened.get(index).get();
	}

	/** Runs the main looper, with background replies coming in, until the condition holds. */
	void waitFor(String what, BooleanSupplier condition) {
		// A wall-clock deadline; fail throws an AssertionError, which is the only way out besides
		// the condition holding.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs every task posted to the main thread, such as handler callbacks for server
			// replies, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; toast: " + toast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the app starts the given activity and opens it; other starts are passed by. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T next(Class<T> type) {
		// One-element array so the lambda can hand the matching intent back out.
		Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), () -> {
			Intent intent;
			// getNextStartedActivity consumes intents in order, so starts of other classes are
			// dropped for good and a later next() won't see them.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return (T) open(found[0]);
	}

	/** Waits until a toast with this text shows. */
	void toast(String text) {
		// Only the latest toast is compared; a matching toast already replaced by another never
		// satisfies this.
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a dialog, other than a progress one or the one returned last, to show. */
	AlertDialog dialog() {
		waitFor("dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog is itself an AlertDialog, so it needs its own exclusion.
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d != lastDialog && d.isShowing();
		});
		lastDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return lastDialog;
	}

	static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	<T extends View> T view(String id) {
		// An unknown name resolves to 0, findViewById returns null and assertNotNull fails with
		// the id as its message.
		int res = current.getResources().getIdentifier(id, "id", current.getPackageName());
		T view = current.findViewById(res);
		assertNotNull(id, view);
		return view;
	}

	void type(String id, String text) {
		this.<TextView>view(id).setText(text);
	}

	void tap(String id) {
		view(id).performClick();
		// Lets work posted by the click handler run before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown screen's visible text views, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden or gone view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Depth-first, parent before children; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * Launches the app with nothing saved: the splash and then the login screen first try an empty
	 * login each; once both are refused the user can type.
	 */
	LoginActivity loginScreen() {
		launch();
		LoginActivity login = next(LoginActivity.class);
		// shownToastCount counts every toast since the test began, so both refusals' toasts must
		// have appeared.
		waitFor("the empty logins", () -> ShadowToast.shownToastCount() >= 2);
		return login;
	}

	void logInAs(String user, String password) {
		type("userText", user);
		type("pwdText", password);
		tap("loginButton");
	}

	/** Logs in through the launcher as the registered user and returns the map. */
	MapActivity logIn() {
		loginScreen();
		logInAs(USER, PASSWORD);
		return next(MapActivity.class);
	}

	/** The "setup" button of the shown screen. */
	SettingsActivity settings() {
		tap("setup");
		return next(SettingsActivity.class);
	}

	/** The user leaves the app for a moment (home key) and comes back to the shown screen. */
	void leaveAndReturn() {
		// onRestart, onStart and onResume run as they do when the user returns from the home
		// screen.
		opened.get(opened.size() - 1).pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pauses and destroys every opened activity, so no timer keeps running. */
	void close() {
		for (ActivityController<? extends Activity> controller : opened) {
			try {
				// Each controller gets its own try, so one that fails still lets the rest be
				// destroyed.
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// Already paused or destroyed by the app.
			}
		}
	}
}
