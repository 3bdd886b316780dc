/*
 * Keeps a marquee running without real focus. init makes the view single-line with MARQUEE
 * ellipsizing and endless repeats, isFocused always answers true, and the two focus callbacks drop
 * every loss, so TextView never stops the scroll. Gaining focus is still passed on, so TextView's
 * own focus handling runs then.
 */
package com.renrirex.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView whose text scrolls as a marquee for ever. It reports itself focused, so
 * the marquee runs without real focus.
 */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
		init();
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee for ever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs a marquee only for a focused or selected view, so answering true lets it
		// scroll anywhere on the screen.
		return true;
	}

	/**
	 * Losing focus would stop the marquee, so only gaining it is passed on.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	/**
	 * Losing window focus would stop the marquee too, so only gaining it is passed on.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}

}
