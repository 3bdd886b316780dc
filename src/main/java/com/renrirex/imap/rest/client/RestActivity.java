/*
 * A base activity that measures its content area and scales views and text from a fixed design
 * size to the real screen. checkLayout stores the content size minus padding and calls onReLayout
 * only when that size changes. Measuring happens once, posted from onCreate, and again on every
 * window focus change. calculateScale turns the stored size into viewScale and textScale. The
 * adjust and adapt helpers read those values without recomputing them, so they are only as current
 * as the last calculateScale call.
 */
package com.renrirex.imap.rest.client;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RestActivity extends Activity {
	protected static String TAG = "[iMap]";
	/**
	 * Created when the activity is constructed, so it is bound to the looper of that thread,
	 * normally the main thread. setHandler can replace it.
	 */
	protected Handler handler = new Handler();

	/**
	 * Both stay at 1.0 until calculateScale runs, so adjust calls made before then apply design
	 * sizes unchanged.
	 */
	protected float viewScale = 1.0f;
	protected float textScale = 1.0f;
	/**
	 * The last measured content size in pixels, with padding removed. It stays 0 until checkLayout
	 * first sees a non-zero size.
	 */
	private int activityWidth = 0;
	private int activityHeight = 0;

	private void checkLayout(View targetView) {
		int paddingLeft = targetView.getPaddingLeft();
		int paddingTop = targetView.getPaddingTop();
		int paddingRight = targetView.getPaddingRight();
		int paddingBottom = targetView.getPaddingBottom();
		Log.v(TAG, "Layout :" + paddingLeft + "," + paddingTop + ","
				+ paddingRight + "," + paddingBottom);

		Rect rect = new Rect();
		targetView.getLocalVisibleRect(rect);
		int width = rect.width();
		int height = rect.height();
		// A zero size means the view is not laid out yet. Returning here leaves the stored size
		// untouched and skips onReLayout, and a later focus change tries again.
		if (width == 0 || height == 0) {
			Log.v(TAG, "Layout error:" + width + ", " + height);
			return;
		}

		// For example, a content width of 1080 with left and right padding of 16 each becomes
		// 1048.
		if (paddingLeft != 0) {
			width = width - paddingLeft;
		}
		if (paddingRight != 0) {
			width = width - paddingRight;
		}
		if (paddingTop != 0) {
			height = height - paddingTop;
		}
		if (paddingBottom != 0) {
			height = height - paddingBottom;
		}
		// Refocusing without a resize ends here, so onReLayout fires only when the measured size
		// really changes.
		if (activityWidth == width && activityHeight == height) {
			Log.v(TAG, "Layout not change:" + width + ", " + height);
			return;
		}

		Log.v(TAG, "Layout :" + width + ", " + height);
		activityWidth = width;
		activityHeight = height;
		onReLayout();// 回调通知
	}

	protected void adaptView(int topID, int middleID, int downID) {
		adaptView(findViewById(topID), findViewById(middleID),
				findViewById(downID));
	}

	protected void adaptView(View topView, View middleView, View downView) {
		ViewGroup.LayoutParams middleP = middleView.getLayoutParams();

		final int width = activityWidth;
		final int total = activityHeight;
		final ViewGroup.LayoutParams topP = topView.getLayoutParams();
		final ViewGroup.LayoutParams downP = downView.getLayoutParams();
		// The middle view gets what is left of the stored height. For example, a total of 1920
		// with a top of 150 and a bottom of 120 gives 1650. It uses the declared LayoutParams
		// heights of the other two views, not their measured sizes, and no scaling is applied.
		final int height = total - topP.height - downP.height;
		middleP.width = width;
		middleP.height = height;
		Log.i(TAG, "Total " + total + "px, " + "Top " + topP.height + "px, "
				+ "Middle " + middleP.height + "px, " + "Bottom " + downP.height
				+ "px, ");
		middleView.setLayoutParams(middleP);
	}

	protected void adjustText(int id, int size) {
		adjustText((TextView) findViewById(id), size);
	}

	protected void adjustText(int id, int size, int paddingL, int paddingR) {
		adjustText((TextView) findViewById(id), size, paddingL, paddingR);
	}

	protected void adjustText(int id, int size, int paddingL, int paddingR,
			int paddingT, int paddingB) {
		adjustText((TextView) findViewById(id), size, paddingL, paddingR,
				paddingT, paddingB);
	}

	protected void adjustText(TextView textView, int size) {
		// The size is set in raw pixels, so the result is the design size times textScale. For
		// example, 30 at a scale of 0.5 gives 15px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * textScale);
	}

	protected void adjustText(TextView textView, int size, int paddingL,
			int paddingR) {
		adjustText(textView, size, paddingL, paddingR, 0, 0);
	}

	protected void adjustText(TextView textView, int size, int paddingL,
			int paddingR, int paddingT, int paddingB) {
		// Padding uses viewScale while the text uses textScale. setPadding takes left, top, right,
		// bottom, which is why paddingT is passed second.
		textView.setPadding((int) (paddingL * viewScale),
				(int) (paddingT * viewScale), (int) (paddingR * viewScale),
				(int) (paddingB * viewScale));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * textScale);
	}

	protected void adjustView(int viewId, int width, int height) {
		adjustView(findViewById(viewId), width, height);
	}

	protected void adjustView(int viewId, int width, int height, Align align,
			int toX, int toY) {
		adjustView(findViewById(viewId), width, height, align, toX, toY);
	}

	protected void adjustView(View targetView, int width, int height) {
		ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
		layoutParams.width = (int) (width * viewScale);
		layoutParams.height = (int) (height * viewScale);
		targetView.setLayoutParams(layoutParams);
	}

	protected void adjustView(View targetView, int width, int height,
			Align align, int toX, int toY) {
		// The cast needs the view's parent to give RelativeLayout params. Only the two edges named
		// by align get margins, and the other two are set to 0. For example, RightBottom with toX
		// 20 and toY 40 at a scale of 1.5 sets right 30 and bottom 60.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView
				.getLayoutParams();
		switch (align) {
		case LeftTop:
			layoutParams.setMargins((int) (toX * viewScale),
					(int) (toY * viewScale), 0, 0);
			break;
		case LeftBottom:
			layoutParams.setMargins((int) (toX * viewScale), 0, 0,
					(int) (toY * viewScale));
			break;
		case RightTop:
			layoutParams.setMargins(0, (int) (toY * viewScale),
					(int) (toX * viewScale), 0);
			break;
		case RightBottom:
			layoutParams.setMargins(0, 0, (int) (toX * viewScale),
					(int) (toY * viewScale));
			break;
		}
		layoutParams.width = (int) (width * viewScale);
		layoutParams.height = (int) (height * viewScale);
		targetView.setLayoutParams(layoutParams);
	}

	protected void calculateScale(int designSize) {
		calculateScale(designSize, Orientation.portrait);
	}

	protected void calculateScale(int designSize, Orientation orientation) {
		calculateScale(designSize, orientation, 1.0f);
	}

	protected void calculateScale(int designSize, Orientation orientation,
			float textFactor) {
		final int width = activityWidth;
		final int height = activityHeight;
		switch (orientation) {
		case portrait:
			// Portrait divides the stored width and landscape divides the stored height. For
			// example, 1080-wide content with a designSize of 720 gives a viewScale of 1.5.
			viewScale = (float) width / designSize;
			break;
		case landscape:
			viewScale = (float) height / designSize;
			break;
		}
		// textFactor adjusts text on top of the view scale. For example, a viewScale of 1.5 with a
		// factor of 0.8 gives 1.2.
		textScale = viewScale * textFactor;
	}

	public Handler getHandler() {
		return handler;
	}

	public RestApp getRestApp() {
		// The cast needs the manifest's application class to be RestApp or a subclass of it.
		return (RestApp) this.getApplication();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.v(TAG, "Total :" + metrics.widthPixels + ", " + metrics.heightPixels);

		// Runs once, after the window is laid out.
		final View contentView = getWindow().findViewById(
				android.R.id.content);
		contentView.post(new Runnable() {
			public void run() {
				checkLayout(contentView);
			}
		});
	}

	/**
	 * A hook called after a size change has been stored. It does nothing here.
	 */
	protected void onReLayout() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Both gaining and losing focus re-measure. checkLayout drops calls where the size is
		// unchanged.
		View layout = getWindow().findViewById(android.R.id.content);
		checkLayout(layout);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public static enum Align {
		LeftTop, LeftBottom, RightTop, RightBottom;
	}

	protected static enum Orientation {
		portrait, landscape;
	}
}
