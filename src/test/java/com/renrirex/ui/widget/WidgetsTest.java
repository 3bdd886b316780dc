/*
 * Builds each custom widget with an empty AttributeSet inside a bare Activity, gives it a fixed
 * size and draws it into an ARGB bitmap under native graphics, so exact pixel colours can be
 * checked. Drags are synthesized MotionEvents dispatched straight to the view. The tests cover
 * ImageViewCarPosition's strip and pin, PinState's frames, WheelView moving by the rows dragged,
 * ScrollingTextView's marquee, and PullListView's pull-to-refresh head and its reset.
 */
package com.renrirex.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The widgets the screens use, built as the layouts build them (with an AttributeSet), drawn on a
 * bitmap and touched like a finger does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	// The colours of the placeholder drawables.
	private static final int YELLOW = 0xFFFFD600;
	/**
	 * Opaque ARGB values, compared as-is with getPixel results.
	 */
	private static final int GREEN = 0xFF2E9D3A;
	private static final int LIGHT_GREEN = 0xFF8BD68B;
	private static final int GREY = 0xFF9E9E9E;

	/**
	 * Rebuilt before every test by open().
	 */
	private Activity activity = null;
	private AttributeSet attrs = null;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		attrs = Robolectric.buildAttributeSet().build();
	}

	/**
	 * EXACTLY specs force this size whatever the view asks for; the new bitmap starts transparent,
	 * so unpainted pixels read 0.
	 */
	private static Bitmap draw(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A finger down at the first y, moving through the others, and up at the last. */
	private static void drag(View view, float... ys) {
		for (int i = 0; i < ys.length; i++) {
			// Two values give a down and an up with no move; a single value sends only a down.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			long t = SystemClock.uptimeMillis();
			// x is always 50, so only the vertical path matters.
			MotionEvent event = MotionEvent.obtain(t, t, action, 50, ys[i], 0);
			view.dispatchTouchEvent(event);
			// Returns the event to the framework's pool after dispatch.
			event.recycle();
		}
	}

	/**
	 * Resolves a layout id by name in the app's resources; an unknown name gives 0.
	 */
	private int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	@Test
	public void carPositionDrawsStripAndPin() {
		ImageViewCarPosition view = new ImageViewCarPosition(activity, attrs);
		// Frame 5: the left 220*6/11 = 120 px of the strip, the pin from 220*5*24/270 = 97.8 px.
		view.setCurrentFrame(5);
		view.setOnline(true);
		Bitmap online = draw(view, 220, 20);
		assertEquals(YELLOW, online.getPixel(90, 10));
		assertEquals(GREEN, online.getPixel(110, 10));
		// x=125 is past the 120 px strip and the pin, so the bitmap's transparent 0 is left.
		assertEquals(0, online.getPixel(125, 10));
		view.setOnline(false);
		// Going offline repaints the pin grey in the same place.
		assertEquals(GREY, draw(view, 220, 20).getPixel(110, 10));
		// Frame 10: the whole strip, the pin from 195.6 px.
		view.setCurrentFrame(10);
		Bitmap last = draw(view, 220, 20);
		assertEquals(YELLOW, last.getPixel(190, 10));
		// Still offline from before, so the pin at x=210 is grey.
		assertEquals(GREY, last.getPixel(210, 10));
		// Built in code, without attributes: frame 5, offline.
		assertEquals(GREY, draw(new ImageViewCarPosition(activity), 220, 20).getPixel(110, 10));
		assertEquals(YELLOW, draw(new ImageViewCarPosition(activity, attrs, 0), 220, 20).getPixel(90, 10));
	}

	@Test
	public void pinStateDrawsItsFrame() {
		PinState pin = new PinState(activity, attrs);
		// Frames 0, 1, 2: offline, online 1, online 2; any other frame draws no pin.
		int[] colours = { GREY, GREEN, LIGHT_GREEN, 0 };
		for (int frame = 0; frame < colours.length; frame++) {
			pin.setCurrentFrame(frame);
			assertEquals("frame " + frame, colours[frame], draw(pin, 40, 40).getPixel(20, 20));
		}
		// Built in code or with a style: frame 0.
		assertEquals(GREY, draw(new PinState(activity), 40, 40).getPixel(20, 20));
		assertEquals(GREY, draw(new PinState(activity, attrs, 0), 40, 40).getPixel(20, 20));
	}

	@Test
	public void wheelMovesByTheRowsDragged() {
		String[] minutes = new String[30];
		for (int i = 0; i < minutes.length; i++) {
			// Item i reads (i + 1) followed by the unit, so index 2 is "3分钟".
			minutes[i] = (i + 1) + "分钟";
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(minutes);
		WheelView wheel = new WheelView(activity, attrs);
		wheel.setAdapter(adapter);
		activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		// getHeight() / 5 is integer division before the float conversion: a height of 252 gives
		// rows of 50.
		float row = wheel.getHeight() / 5;
		assertTrue(row > 0);

		// Up by two rows: two items on; down by one: one back.
		drag(wheel, 3 * row, 2 * row, row);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("3分钟", adapter.getItem(wheel.getCurrentItem()));
		// One row down takes it from item 2 back to 1.
		drag(wheel, row, 1.5f * row, 2 * row);
		assertEquals(1, wheel.getCurrentItem());
		// Past the end it stops at the last item.
		drag(wheel, 4 * row, -40 * row);
		assertEquals(29, wheel.getCurrentItem());
	}

	@Test
	public void scrollingTextKeepsItsMarquee() {
		ScrollingTextView text = new ScrollingTextView(activity, attrs);
		text.setText("明天上午1号线校车因道路施工晚到约10分钟, 本周五下午提前一小时放学");
		// The text is far wider than 100 px, so it can only be shown by scrolling.
		activity.setContentView(text, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Two seconds of looper time let the marquee's start delay pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// mMarquee is a private field of the framework's TextView, read by reflection, since no
		// public method reports whether it runs.
		Object marquee = ReflectionHelpers.getField(text, "mMarquee");
		assertNotNull(marquee);
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(marquee, "isRunning"));
		// Losing focus or window focus leaves it running.
		text.clearFocus();
		text.onWindowFocusChanged(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(marquee, "isRunning"));
	}

	@Test
	public void pullRefreshesAndCompleteHidesTheHead() {
		PullListView list = new PullListView(activity, attrs);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		// An array so the listener lambda can count.
		int[] refreshes = { 0 };
		list.setonRefreshListener(() -> refreshes[0]++);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		View head = list.findViewById(id("head_contentLayout"));
		TextView tips = list.findViewById(id("head_tipsTextView"));
		// The head is hidden by a top padding of minus its own height; hidden is that height as a
		// positive number.
		int hidden = -head.getPaddingTop();
		assertTrue(hidden > 0);

		// A pull shorter than the head springs back.
		drag(list, 10, 10 + hidden / 2, 10 + hidden / 2);
		// Only half the head's height was pulled, so no refresh fires and the padding is restored.
		assertEquals(0, refreshes[0]);
		assertEquals(-hidden, head.getPaddingTop());
		// Pulled past the head's height and let go: a refresh, with the head in full view.
		drag(list, 10, 10 + hidden / 2, 30 + hidden, 30 + hidden);
		assertEquals(1, refreshes[0]);
		// Top padding 0 puts the whole head in view while refreshing.
		assertEquals(0, head.getPaddingTop());
		assertEquals("正在刷新…", tips.getText().toString());

		list.onRefreshComplete();
		TextView updated = list.findViewById(id("head_lastUpdatedTextView"));
		// Completing hides the head again, at least as far as before the pull.
		assertTrue(head.getPaddingTop() <= -hidden);
		assertEquals("下拉刷新", tips.getText().toString());
		assertTrue(updated.getText().toString().startsWith("最近更新:"));
		// Reset: the next pull refreshes again.
		drag(list, 10, 10 + hidden / 2, 30 + hidden, 30 + hidden);
		assertEquals(2, refreshes[0]);
	}
}
