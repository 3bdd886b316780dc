/*
 * A picker drawn by hand. onDraw paints a tinted band with two lines across the middle row, then
 * the adapter's items in the rows above and below it, the current one bold and black. The row
 * height is the view's height divided by visibleItems. onTouchEvent turns the vertical distance
 * since the down into whole rows and calls setCurrentItem, which clamps to the adapter's range and
 * redraws, so the item changes in steps as the finger moves.
 */
package com.renrirex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the adapter's items around the current one, which sits in a band in the middle. A
 * vertical drag moves the current item by the dragged distance in item heights.
 */
public class WheelView extends View {

	/** Item text size in pixels, shared by every wheel. */
	public static int TEXT_SIZE = 24;

	/**
	 * ARGB colors: the band's alpha 0x33 makes it translucent over the rows, and the others are
	 * opaque.
	 */
	private static final int ITEM_COLOR = 0xFF888888;
	private static final int CURRENT_COLOR = 0xFF000000;
	private static final int BAND_COLOR = 0x3300A0E0;
	private static final int LINE_COLOR = 0xFF00A0E0;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/**
	 * Rows shown. An odd count keeps the current item centred: 5 draws offsets -2 to 2.
	 */
	private int visibleItems = 5;
	private Paint itemPaint;
	private Paint currentPaint;
	private Paint bandPaint;
	private Paint linePaint;
	// The touch y and the current item when the drag started.
	private float startY;
	/**
	 * Dragging is measured from startY and startItem, not from the previous move, so rounding
	 * errors do not add up.
	 */
	private int startItem;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(ITEM_COLOR);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		currentPaint.setColor(CURRENT_COLOR);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint = new Paint();
		bandPaint.setColor(BAND_COLOR);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	/**
	 * The count drives both the requested height in onMeasure and the row height, so the view
	 * needs a new layout as well as a redraw.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the kept index against the new adapter: index 7 with a 3-item adapter becomes 2.
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The index is clamped to the adapter's range.
	 */
	public void setCurrentItem(int index) {
		if (adapter != null) {
			// With 5 items, -3 becomes 0 and 9 becomes 4; an empty adapter gives max(0, min(i,
			// -1)) = 0. Without an adapter the index is stored as given.
			index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		}
		currentItem = index;
		invalidate();
	}

	/**
	 * The view's height split into visibleItems rows; before layout, two text sizes.
	 */
	private int getItemHeight() {
		// A height of 250 with 5 rows gives 50. The floor of 1 keeps the drag division finite when
		// the view is shorter than its row count.
		if (getHeight() > 0) {
			return Math.max(1, getHeight() / visibleItems);
		}
		// Before layout getHeight is 0, so 24 px text gives 48.
		return Math.max(1, TEXT_SIZE * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is whatever the parent allows. The height asks for visibleItems rows of two
		// text sizes, 5 × 24 × 2 = 240, which is capped by an AT_MOST spec and replaced by an
		// EXACTLY one.
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(visibleItems * TEXT_SIZE * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float center = getHeight() / 2f;
		// The band is one row high, centred vertically.
		float top = center - itemHeight / 2f;
		float bottom = center + itemHeight / 2f;
		canvas.drawRect(0, top, getWidth(), bottom, bandPaint);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
		// The band and lines are drawn even without an adapter.
		if (adapter == null) {
			return;
		}
		// Offsets run from -visibleItems/2 to visibleItems/2, so with 5 rows the items
		// currentItem-2 to currentItem+2 are drawn. With ArrayWheelAdapter, indices past either
		// end come back null and leave a blank row.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			Paint paint = (i == 0) ? currentPaint : itemPaint;
			// The size is set on every draw, so a change to the shared TEXT_SIZE shows on the next
			// redraw.
			paint.setTextSize(TEXT_SIZE);
			// Centres the text vertically on its row.
			float y = center + i * itemHeight
					- (paint.ascent() + paint.descent()) / 2;
			// Centre-aligned paints make x the middle of the text.
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	/**
	 * Dragging up moves to later items, dragging down to earlier ones.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both the down's y and the item at that moment are recorded as the drag's origin.
			startY = event.getY();
			startItem = currentItem;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// With 50 px rows, a 120 px drag gives round(2.4) = 2 rows and a 130 px drag gives 3;
			// ACTION_UP applies the final position too.
			int moved = Math.round((startY - event.getY()) / getItemHeight());
			setCurrentItem(startItem + moved);
			break;
		default:
			break;
		}
		// Answering true for every event keeps the rest of the gesture coming to this view after
		// the down.
		return true;
	}

}
