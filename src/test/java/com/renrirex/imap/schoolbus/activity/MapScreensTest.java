/*
 * Exercises the map screen and the screens reached from it in Robolectric, against one HTTP server
 * shared by the class. Each test logs in through a fresh Phone, drives views by id name and waits
 * for replies. Between refreshes, change edits the server's live data to move the bus, drop it
 * from its line, empty the messages or drop the tokens. The test then checks how the screens
 * follow. Helpers read list rows as lists of texts, resolve resource ids by name, and pick the
 * morning or afternoon timetable with due.
 */
package com.renrirex.imap.schoolbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renrirex.ui.widget.ImageViewCarPosition;
import com.renrirex.ui.widget.PullListView;
import com.renrirex.ui.widget.WheelView;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solrivio.demo.DemoApplication;

/**
 * The map and the screens reached from it, tapped through as a user does,
 * against the SchoolBus stand-in: user 13800000000 follows 广兰路站 on line 11.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	/**
	 * Replaced before each test and closed after it.
	 */
	private Phone phone;

	@BeforeClass
	public static void serve() {
		Phone.serve();
	}

	@Before
	public void open() {
		phone = new Phone();
	}

	@After
	public void close() {
		phone.close();
	}

	/** Marker, stations, arrival, frame and pin follow the bus; popup, map tap, traffic. */
	@Test
	public void liveBus() {
		phone.logIn();
		BaiduMap map = ((MapView) phone.view("bmapView")).getMap();
		// The map has no overlay until the first bus reply draws the marker.
		phone.waitFor("the bus", () -> !map.getOverlays().isEmpty());
		assertEquals(List.of("川沙路站", "唐镇站", "广兰路站", "预计"),
				List.of(text("preStationName"), text("postStationName"), text("arriveStation"), text("textViewEstimate")));
		assertTrue(text("arriveTime"), text("arriveTime").matches("\\d\\d:\\d\\d"));
		// Expects the online pin and progress frame 6 at the converted GPS point, and keeps that
		// point for the popup text.
		LatLng bus = assertBus(map, 31.2038, 121.6090, 6, true);

		// Tapping the marker pops up the bus's address and speed.
		map.getOnMarkerClickListener().onMarkerClick(map.getOverlays().get(0));
		// The popup's text view is found through id(), which resolves the resource by name.
		TextView popup = map.getInfoWindow().getBitmapDescriptor().getView().findViewById(id("textcache", "id"));
		// Locale.ROOT keeps a dot as the decimal separator whatever the default locale, matching
		// six decimal places.
		assertEquals("位置：" + String.format(Locale.ROOT, "%.6f, %.6f", bus.latitude, bus.longitude) + "\n速度：30.0公里/小时",
				popup.getText().toString());
		// Tapping the map closes it and toasts the tapped point's address.
		map.getOnMapClickListener().onMapClick(new LatLng(31.2, 121.6));
		// The toast shows the tapped point with six decimal places: 31.2 becomes 31.200000.
		phone.toast("31.200000, 121.600000");
		assertNull(map.getInfoWindow());

		phone.tap("switchButton");
		assertTrue(map.isTrafficEnabled());
		assertEquals("实时路况已开启", phone.toast());
		phone.tap("switchButton");
		assertFalse(map.isTrafficEnabled());
		assertEquals("实时路况已关闭", phone.toast());

		// The bus goes offline past the followed station; refresh shows it there.
		moveBus(31.1995, 121.5800, 0);
		phone.tap("refresh");
		phone.waitFor("the moved bus", () -> text("preStationName").equals("张江高科站"));
		// Past the station, the label switches and the time shown is the scheduled one for the
		// current half of the day.
		assertEquals(List.of("明德小学站", "广兰路站", "实际", due("07:15", "16:45")),
				List.of(text("postStationName"), text("arriveStation"), text("textViewEstimate"), text("arriveTime")));
		assertBus(map, 31.1995, 121.5800, 5, false);

		// No bus on the line: the marker goes to the default point.
		change(data -> ((ObjectNode) data.get("buses")).remove("11"));
		phone.tap("refresh");
		LatLng fallback = DemoApplication.getInstance().mapPoint2Baidu(new LatLng(31.242269, 121.540335));
		// Polls on latitude alone, since the marker moves in one step; longitude is checked right
		// after.
		phone.waitFor("the default point", () -> map.getOverlays().get(0).getPosition().latitude == fallback.latitude);
		assertEquals(fallback.longitude, map.getOverlays().get(0).getPosition().longitude, 1e-9);
	}

	/** The message bar, the paging dialog, the bar toggle and no messages. */
	@Test
	public void messages() {
		// Message texts are read from the server before login, so the expectations follow whatever
		// messages it holds.
		JsonNode sent = Phone.server.data().get("messages");
		String first = sent.at("/0/text").asText();
		String second = sent.at("/1/text").asText();
		phone.logIn();
		View box = phone.view("msgbox");
		TextView bar = phone.view("msgContent");
		phone.waitFor("the messages", () -> box.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar joins the numbered messages, each followed by four spaces.
		assertEquals("第1条信息:" + first + "    第2条信息:" + second + "    ", bar.getText().toString());

		phone.tap("msgContent");
		AlertDialog dialog = phone.dialog();
		assertEquals("重要信息通知(共计2条)", shadowOf(dialog).getTitle().toString());
		TextView shown = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals("第1条消息:\n" + first, shown.getText().toString());
		// 下一条 wraps from the last to the first, 上一条 from the first to the last.
		int[] buttons = { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE };
		String[] pages = { "第2条消息:\n" + second, "第1条消息:\n" + first, "第2条消息:\n" + second };
		for (int i = 0; i < buttons.length; i++) {
			dialog.getButton(buttons[i]).performClick();
			// Clicks post their work to the main looper; idling runs it before the text is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(pages[i], shown.getText().toString());
			assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		}
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the negative button dismisses the dialog.
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());

		phone.tap("msgbox");
		// The bar hides through a timed change; idling one second lets it complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// No messages: button and bar hide.
		change(data -> data.putArray("messages"));
		// Leaving and returning makes the map ask the server for messages again.
		phone.leaveAndReturn();
		phone.waitFor("no messages", () -> box.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// Messages again: the button shows, the bar stays closed until the button opens it.
		change(data -> data.set("messages", sent));
		phone.leaveAndReturn();
		phone.waitFor("the messages again", () -> box.getVisibility() == View.VISIBLE);
		// The message button is back, but the bar stays hidden until the button toggles it.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		phone.tap("msgbox");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** The line's stations with their times; pulling the list asks the server again. */
	@Test
	public void tripDetail() {
		phone.logIn();
		phone.tap("detailBtn");
		phone.next(DetailInfoActivity.class);
		PullListView list = phone.view("ListView01");
		phone.waitFor("the stations", () -> list.getAdapter() != null);
		// Row 0 is the pull head, and row 1 holds the column captions.
		assertEquals(List.of("到达时间", "      站点", "离开时间"), row(list, 1));
		// A passed station shows the same scheduled time for arrival and departure.
		String passed = due("07:00", "16:30");
		assertEquals(List.of(passed, "川沙路站", passed), row(list, 2));
		// Rows 3 to 6 are not yet passed: each has an arrival time but "--:--" for departure.
		for (int i = 3; i <= 6; i++) {
			assertTrue(row(list, i).toString(), row(list, i).get(0).matches("\\d\\d:\\d\\d") && row(list, i).get(2).equals("--:--"));
		}
		assertEquals("广兰路站", row(list, 4).get(1));

		// The bus is online (gpsStatus 1) past the followed station, so that station turns into a
		// passed one after the refresh.
		moveBus(31.1995, 121.5800, 1);
		pull(list);
		// Adapter position 0 is the pull head; a top padding of 0 keeps it in view while
		// refreshing.
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("正在刷新…", Phone.texts(head).get(0));
		assertEquals(0, head.getPaddingTop());
		String reached = due("07:15", "16:45");
		phone.waitFor("the refreshed stations", () -> row(list, 4).equals(List.of(reached, "广兰路站", reached)));
		assertEquals("--:--", row(list, 6).get(2));
		// The head hides again, with the time of the refresh.
		assertEquals("下拉刷新", Phone.texts(head).get(0));
		assertTrue(Phone.texts(head).get(1).startsWith("最近更新:"));
		// A negative top padding hides the head above the list again.
		assertTrue(head.getPaddingTop() < 0);

		// An error reply (no bus on the line): its message, and the list stays.
		change(data -> ((ObjectNode) data.get("buses")).remove("11"));
		pull(list);
		phone.toast("该线路暂无校车信息");
		assertEquals(List.of(reached, "广兰路站", reached), row(list, 4));
	}

	/**
	 * Synthesised drag: down at y 10, move to y 600, up there. That is a 590-pixel pull down,
	 * which starts a refresh.
	 */
	private static void pull(PullListView list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** The settings shown, saved back, and "尚未设置" once alerts are off. */
	@Test
	public void settings() {
		openSettings();
		assertEquals(List.of("13800000000", "张小明", "明德小学", "1号线-广兰路站", "广兰路站", "提前两站通知"),
				List.of(text("account"), text("studentName"), text("selectSchool"), text("route"), text("station"), text("msgTextViewInfo")));
		// Holds the live user node so the wait below sees what the save writes back.
		ObjectNode user = (ObjectNode) Phone.server.data().at("/users/0");
		// Set to false first, so the wait can only pass once the save turns it true.
		change(data -> user.put("smsNotify", false));
		phone.tap("msgButton");
		phone.waitFor("the saved settings", () -> user.path("smsNotify").asBoolean());

		// With alerts off, the returning settings screen must show the not-set text.
		change(data -> user.put("notify", false));
		phone.leaveAndReturn();
		phone.waitFor("尚未设置", () -> text("msgTextViewInfo").equals("尚未设置"));

		// A refused save says so.
		change(data -> data.putObject("tokens"));
		phone.tap("msgButton");
		phone.toast("登录已失效, 请重新登录");
	}

	/** A new line and station chosen from the settings show there. */
	@Test
	public void changeLine() {
		openSettings();
		phone.tap("lineLayout");
		phone.next(BusLineListActivity.class);
		// Picked by text, which pick matches against any text in a row.
		pick("2号线");
		phone.next(BusStationListActivity.class);
		pick("晨晖路站");
		AlertDialog confirm = phone.dialog();
		assertEquals("是否把晨晖路站设定为关注站点?(备注：修改关注站点需要审核才能生效)", Phone.message(confirm).toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.next(SettingsActivity.class);
		phone.waitFor("the new line", () -> text("route").equals("2号线-晨晖路站"));
		assertEquals("晨晖路站", text("station"));
	}

	/** Empty feedback is refused; a sent one reaches the server with its sender. */
	@Test
	public void feedback() {
		openSettings();
		phone.tap("FeedbackLayout");
		phone.next(FeedBackActivity.class);
		phone.tap("confirmButton");
		assertEquals("反馈意见不能为空！", phone.toast());
		phone.type("feedbackComment", "校车很准时, 谢谢!");
		phone.tap("confirmButton");
		phone.toast("您的反馈已经成功递交，感谢您对我们的支持!");
		phone.next(MapActivity.class);
		JsonNode log = Phone.server.data().get("feedback");
		assertEquals(1, log.size());
		assertEquals(List.of("校车很准时, 谢谢!", "13800000000", "1.0", "Android_" + Build.VERSION.RELEASE),
				List.of(log.at("/0/feedbackContent").asText(), log.at("/0/sender").asText(), log.at("/0/appVersion").asText(),
						log.at("/0/osType").asText()));
	}

	/** The saved alert choice is restored; a new one is saved, shown and restored. */
	@Test
	public void alertChoice() {
		openSettings();
		phone.tap("SettingsMsgLayout");
		phone.next(SettingMsgActivity.class);
		assertTrue(phone.<RadioButton>view("radioStation").isChecked());
		// The saved choice is by station, with the station wheel at item 1.
		assertWheel("stationPicker", "timerPicker", 1);

		phone.tap("radioTime");
		assertWheel("timerPicker", "stationPicker", 0);
		// Item 9 appears as 10 minutes in the confirm text below, so the wheel's values are offset
		// by one from their indexes.
		phone.<WheelView>view("timerPicker").setCurrentItem(9);
		phone.tap("confirmButton");
		AlertDialog confirm = phone.dialog();
		assertTrue(Phone.message(confirm).toString().startsWith("关注站点:广兰路站\n通知类型:按时间通知\n设置详情:提前10分钟\n"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.next(SettingsActivity.class);
		phone.waitFor("提前10分钟通知", () -> text("msgTextViewInfo").equals("提前10分钟通知"));

		phone.tap("SettingsMsgLayout");
		phone.next(SettingMsgActivity.class);
		assertTrue(phone.<RadioButton>view("radioTime").isChecked());
		// Reopening restores the time choice with the wheel at item 9.
		assertWheel("timerPicker", "stationPicker", 9);
	}

	/** About shows the manifest's version. */
	@Test
	public void about() {
		phone.logIn();
		phone.tap("buttonBack");
		phone.next(SoftWareInfoActivity.class);
		// The version text is expected to read 1.0, the manifest's version.
		assertEquals(List.of("关于", "1.0"), List.of(text("textName"), text("softwareversionkey")));
	}

	private void openSettings() {
		phone.logIn();
		phone.settings();
		// Both fields fill from an asynchronous server reply, so the test waits until neither is
		// empty.
		phone.waitFor("the settings", () -> !text("route").isEmpty() && !text("msgTextViewInfo").isEmpty());
	}

	/**
	 * Asserts one marker with the online or offline pin at the bus's GPS point converted, the map
	 * centred there and the progress frame; returns the converted point.
	 */
	private LatLng assertBus(BaiduMap map, double lat, double lng, int frame, boolean online) {
		// The GPS point is converted with mapPoint2Baidu, as the app does before placing the
		// marker.
		LatLng at = DemoApplication.getInstance().mapPoint2Baidu(new LatLng(lat, lng));
		assertEquals(1, map.getOverlays().size());
		Marker marker = map.getOverlays().get(0);
		// Both the marker and the map's centre must sit on the converted point, within 1e-9.
		for (LatLng shown : new LatLng[] { marker.getPosition(), map.getMapStatus().target }) {
			assertEquals(at.latitude, shown.latitude, 1e-9);
			assertEquals(at.longitude, shown.longitude, 1e-9);
		}
		// The pin drawable depends on the online flag and is compared by the id resolved from its
		// name.
		assertEquals(id(online ? "map_pin_online_only" : "map_pin_offline_only", "drawable"), marker.getIcon().getResourceId());
		ImageViewCarPosition progress = phone.view("imageViewCarPosition");
		assertEquals(frame, progress.getCurrentFrame());
		assertEquals(online, progress.isOnline());
		return at;
	}

	/** Asserts the wheel shown is at item and the other one is gone. */
	private void assertWheel(String shown, String gone, int item) {
		assertEquals(View.VISIBLE, phone.view(shown).getVisibility());
		assertEquals(View.GONE, phone.view(gone).getVisibility());
		assertEquals(item, phone.<WheelView>view(shown).getCurrentItem());
	}

	/** Waits for the shown list's row reading text and taps it. */
	private void pick(String text) {
		ListView list = phone.view("ListView01");
		// A one-element array lets the lambda record the index it found.
		int[] at = { -1 };
		phone.waitFor("row " + text, () -> {
			// The adapter stays null until data arrives, so the loop checks it on every pass.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (row(list, i).contains(text)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// Passes the row view, its position and its id, as a real tap would.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
	}

	private static List<String> row(ListView list, int position) {
		return Phone.texts(list.getAdapter().getView(position, null, list));
	}

	private String text(String id) {
		return phone.<TextView>view(id).getText().toString();
	}

	private static int id(String name, String type) {
		DemoApplication app = DemoApplication.getInstance();
		// getIdentifier returns 0 when no resource of that name and type exists, so a wrong name
		// fails the equality checks.
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	/** Scheduled times are the morning's before noon, else the afternoon's. */
	private static String due(String am, String pm) {
		// Uses the local hour: 11:59 gives the morning time, and 12:00 gives the afternoon one.
		return LocalTime.now().getHour() < 12 ? am : pm;
	}

	private static void moveBus(double lat, double lng, int gpsStatus) {
		change(data -> ((ObjectNode) data.at("/buses/11")).put("lat", lat).put("lng", lng).put("gpsStatus", gpsStatus));
	}

	/** Edits the stand-in's live data between its replies. */
	private static void change(Consumer<ObjectNode> edit) {
		// The edit runs under the server object's monitor, so it is atomic with respect to any
		// code that takes the same lock.
		synchronized (Phone.server) {
			edit.accept(Phone.server.data());
		}
	}
}
