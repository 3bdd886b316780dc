/*
 * Drives the account flows end to end in Robolectric. Each test opens a fresh Phone against one
 * HTTP server started once for the class. Views are tapped and typed into by id name, and waitFor
 * polls until asynchronous replies land. Afterwards the test reads the server's JSON data tree to
 * check what was stored. Tests also edit that tree directly to set up cases such as an unbound
 * device, an expired SMS code or a newer version.
 */
package com.renrirex.imap.schoolbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renrirex.imap.rest.domain.SessionObject;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import solrivio.demo.DemoApplication;

/**
 * The account jobs through the screens: start, log in, update, bind, register, forgotten and
 * changed password, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Replaced before every test and closed after it, so no screen or session carries over into
	 * the next test.
	 */
	private Phone phone;

	@BeforeClass
	public static void serve() {
		// Started once for the whole class, so every test talks to the same server instance.
		Phone.serve();
	}

	@Before
	public void setUp() {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	private static ObjectNode data() {
		return Phone.server.data();
	}

	private static ObjectNode user() {
		// The first entry of the server's users array, the account that Phone.USER logs in as.
		return (ObjectNode) data().get("users").get(0);
	}

	private static String code(String phoneNumber) {
		// Each path step yields a missing node instead of null, so an unknown number does not
		// throw.
		return data().path("codes").path(phoneNumber).path("code").asText();
	}

	@Test
	public void startLogsInWithSavedCredentialsOnlyToThisPhone() {
		phone.logIn();
		// Saved where only the app reads them.
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "iMap/SchoolBus/preferences/preference.dat");
		// The save happens asynchronously, so the test waits for the file rather than asserting at
		// once.
		phone.waitFor("the saved login", saved::exists);
		// The same relative path under external storage must not exist.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "iMap/SchoolBus/preferences/preference.dat").exists());
		assertEquals(1, data().get("statistics").size());
		Activity splash = phone.launch();
		phone.next(MapActivity.class);
		// A launch with saved credentials goes straight to the map, and the splash finishes
		// itself.
		assertTrue(splash.isFinishing());

		// Bound to no phone (8018): the splash opens the login screen instead of a dialog.
		user().put("deviceID", "");
		phone.launch();
		phone.next(LoginActivity.class);
		// Only the login screen was started; no further activity is queued behind it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void oldAppInstalledAsksFirst() {
		PackageInfo old = new PackageInfo();
		old.packageName = "solrivio.demo";
		// A package with this name being installed is what makes the launch ask the uninstall
		// question. The negative button declines and the login screen follows.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		phone.launch();
		AlertDialog dialog = phone.dialog();
		assertTrue(Phone.message(dialog).toString().contains("是否卸载"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.next(LoginActivity.class);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndBackOffersExit() {
		LoginActivity login = phone.loginScreen();
		phone.logInAs(Phone.USER, "wrong");
		// The refusal is awaited by counting toasts; the test expects it to be the third one
		// shown.
		phone.waitFor("the refusal", () -> ShadowToast.shownToastCount() == 3);
		assertEquals("手机号或密码错误", phone.toast());
		assertFalse(login.isFinishing());
		// A refused login must leave no token on the server.
		assertEquals(0, data().get("tokens").size());

		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = phone.dialog();
		assertEquals("确定要退出程序吗?", Phone.message(exit).toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the exit dialog finishes both the login screen and the first screen opened in
		// this test.
		phone.waitFor("every screen to finish", () -> login.isFinishing() && phone.opened(0).isFinishing());
	}

	@Test
	public void newerVersionOffersUpdateAndDownloadsIt() throws Exception {
		// Raising minor to 1 makes the server advertise a version newer than the installed one.
		data().with("version").put("minor", 1).put("downloadURL", "download/SchoolBus_r1.1.apk");
		// The installed version name has a suffix: it counts as 1.0.
		DemoApplication app = DemoApplication.getInstance();
		// The suffix must not break the version comparison: "1.0-beta" still counts as 1.0 and
		// sits below the advertised version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0-beta";
		// onCreate is run again so the app reads the patched versionName.
		app.onCreate();
		phone.loginScreen();
		phone.logInAs(Phone.USER, Phone.PASSWORD);
		AlertDialog later = phone.dialog();
		assertEquals("发现新版本，现在是否更新?", Phone.message(later).toString());
		// Declining only postpones the update. Login continues to the map, and the next launch
		// asks again.
		later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.next(MapActivity.class);

		phone.launch();
		phone.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each poll consumes one. The
		// array keeps the last one for the asserts below.
		phone.waitFor("the install intent", () -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			install[0] = intent;
			return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "iMap/SchoolBus/update/SchoolBus_r1.1.apk");
		assertEquals("file://" + apk.getPath(), install[0].getData().toString());
		// The downloaded file must hold exactly the server's version content, read as UTF-8.
		assertEquals(data().at("/version/content").asText(), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void accountBoundElsewhereIsBoundToThisPhoneWithSmsCode() {
		// A device ID other than this phone's own (device-0001, as asserted at the end) makes
		// login offer to rebind.
		user().put("deviceID", "device-0002");
		phone.loginScreen();
		phone.logInAs(Phone.USER, Phone.PASSWORD);
		AlertDialog bind = phone.dialog();
		assertEquals("是否绑定到该手机?", Phone.message(bind).toString());
		bind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.next(RebindDeviceActivity.class);
		// Read only after the rebind screen is open, once the server has issued the code.
		String code = code(Phone.USER);

		phone.tap("confirmRegButton");
		assertEquals("请输入验证码!", phone.toast());
		phone.type("verifyingcode", "123");
		phone.tap("confirmRegButton");
		assertEquals("验证码输入不正确!", phone.toast());
		// Picks a four-digit code that always differs from the real one: anything but 1234 becomes
		// 1234, and 1234 becomes 4321.
		phone.type("verifyingcode", code.equals("1234") ? "4321" : "1234");
		phone.tap("confirmRegButton");
		phone.toast("验证码不正确");
		// Backdating the code by 11 minutes makes the server reject it as expired, so the test
		// relies on a validity window shorter than that.
		data().with("codes").with(Phone.USER).put("time", System.currentTimeMillis() - 11 * 60 * 1000);
		phone.type("verifyingcode", code);
		phone.tap("confirmRegButton");
		phone.toast("验证码过期");

		// With the time reset, the same code is accepted, binds the account to this phone and
		// opens the map.
		data().with("codes").with(Phone.USER).put("time", System.currentTimeMillis());
		phone.tap("confirmRegButton");
		phone.next(MapActivity.class);
		assertEquals("device-0001", user().get("deviceID").asText());
	}

	private void pick(int position) {
		ListView list = phone.view("ListView01");
		// The list fills asynchronously, so the test waits until a row exists at that position
		// before clicking it.
		phone.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(null, position, 0);
	}

	@Test
	public void newUserRegistersThroughTheListsAndLogsIn() {
		phone.loginScreen();
		phone.tap("regButton");
		phone.next(RegisterActivity.class);
		// Seven digits fail a check on the phone itself; the toast is there at once, with no wait
		// for the server.
		phone.type("phoneTextReg", "1390000");
		phone.tap("confirmRegButton");
		assertEquals("电话号码位数不足！", phone.toast());
		// The server sends no code to a number that is no mobile number: no second step.
		phone.type("phoneTextReg", "139000000012");
		phone.tap("confirmRegButton");
		phone.toast("手机号码不正确");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		phone.type("phoneTextReg", "13900000001");
		phone.tap("confirmRegButton");
		phone.next(RegisterStepTwoActivity.class);
		phone.tap("confirmRegButton");
		assertEquals("请输入验证码!", phone.toast());
		String code = code("13900000001");
		phone.type("verifyingcode", code.equals("1234") ? "4321" : "1234");
		phone.type("input_student_name", "李小红");
		phone.type("intput_student_pwd", "secret");
		phone.tap("confirmRegButton");
		phone.toast("短信验证码不正确");
		phone.type("verifyingcode", code);
		phone.tap("confirmRegButton");

		// Success leads through the school, line and station lists. Positions 0, 1 and 2 pick the
		// line and station asserted below (12 and 1203).
		phone.next(SchoolListActivity.class);
		pick(0);
		phone.next(BusLineListActivity.class);
		pick(1);
		phone.next(BusStationListActivity.class);
		pick(2);
		AlertDialog confirm = phone.dialog();
		assertEquals("已注册成功，请等待审批", Phone.message(confirm).toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.next(LoginActivity.class);

		JsonNode added = data().get("users").get(1);
		assertEquals("13900000001", added.get("phone").asText());
		assertEquals("12", added.get("busLineID").asText());
		assertEquals("1203", added.get("busStationID").asText());
		assertEquals("device-0001", added.get("deviceID").asText());
		// The login screen first tries on its own. The test waits for at least five toasts before
		// typing, taking that as the end of that try.
		phone.waitFor("the login screen's own try", () -> ShadowToast.shownToastCount() >= 5);
		phone.logInAs("13900000001", "secret");
		phone.next(MapActivity.class);
	}

	@Test
	public void registeredPhoneIsRefusedOnRegister() {
		phone.loginScreen();
		phone.tap("regButton");
		phone.next(RegisterActivity.class);
		phone.type("phoneTextReg", Phone.USER);
		phone.tap("confirmRegButton");
		phone.next(RegisterStepTwoActivity.class);
		phone.type("verifyingcode", code(Phone.USER));
		phone.type("input_student_name", "张小明");
		phone.type("intput_student_pwd", "pw");
		phone.tap("confirmRegButton");
		phone.toast("用户已存在");
		// The refusal adds no user.
		assertEquals(1, data().get("users").size());
	}

	@Test
	public void forgottenPasswordIsTextedAndLogsIn() {
		phone.loginScreen();
		phone.tap("hint");
		phone.next(ForgetPWDStepOneActivity.class);
		phone.type("phoneTextReg", "13900000009");
		phone.tap("confirmRegButton");
		phone.toast("该用户尚未注册!");
		phone.type("phoneTextReg", Phone.USER);
		phone.tap("confirmRegButton");
		phone.next(ForgetPWDStepTwoActivity.class);
		phone.type("verifyingcode", code(Phone.USER));
		phone.tap("confirmRegButton");
		phone.toast("已发送随机密码，请注意查收!");
		phone.next(LoginActivity.class);

		// The second SMS entry carries the new password. Stripping every non-digit leaves it, and
		// it must equal what the server stored.
		String text = data().get("sms").get(1).get("text").asText();
		String password = text.replaceAll("\\D", "");
		assertEquals(user().get("password").asText(), password);
		phone.waitFor("the login screen's own try", () -> ShadowToast.shownToastCount() >= 5);
		phone.logInAs(Phone.USER, password);
		phone.next(MapActivity.class);
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() {
		phone.logIn();
		phone.settings();
		phone.tap("changePwdLayout");
		phone.next(ChangePWDActivity.class);
		phone.tap("confirmRegButton");
		assertEquals("请输入旧密码", phone.toast());
		phone.type("oldPWD", "wrong");
		phone.tap("confirmRegButton");
		assertEquals("请输入新密码", phone.toast());
		phone.type("newPWD", "654321");
		phone.tap("confirmRegButton");
		phone.toast("原密码不正确");
		phone.type("oldPWD", Phone.PASSWORD);
		phone.tap("confirmRegButton");
		phone.next(SettingsActivity.class);

		// The next start tries the saved, old password and is refused; the new one logs in.
		int toasts = ShadowToast.shownToastCount();
		phone.launch();
		phone.next(LoginActivity.class);
		phone.waitFor("the refusals", () -> ShadowToast.shownToastCount() >= toasts + 2);
		assertEquals("手机号或密码错误", phone.toast());
		phone.logInAs(Phone.USER, "654321");
		phone.next(MapActivity.class);
	}

	@Test
	public void logoutDropsTheTokenAndTheNextStartWaits() throws Exception {
		phone.logIn();
		// The token is kept to call the server with it after logout.
		String token = DemoApplication.getInstance().getSession().getToken();
		phone.settings();
		phone.tap("logoutButton");
		AlertDialog confirm = phone.dialog();
		assertEquals("确认退出吗？", Phone.message(confirm).toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.next(LoginActivity.class);

		SessionObject session = new SessionObject();
		session.setToken(token);
		URL busLocation = new URL(Phone.server.url() + "SchoolBus?service=busLocation");
		// Posts the old token straight to the busLocation service through the app's mapper,
		// bypassing the screens, to see the server refuse it.
		JsonNode reply = (JsonNode) DemoApplication.getInstance().getJsonMapper().writeValue(busLocation, session, JsonNode.class);
		assertEquals(8001, reply.at("/err/code").asInt());

		// Launches only after the login screen has read and cleared the logout flag.
		phone.waitFor("the login screen's read", () -> !DemoApplication.getInstance().isLogouted());
		phone.launch();
		// Waits two seconds of wall time. No activity may start meanwhile, because after a logout
		// the start does not log in by itself.
		long end = System.currentTimeMillis() + 2000;
		phone.waitFor("a quiet while", () -> System.currentTimeMillis() > end);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, data().get("tokens").size());
	}
}
