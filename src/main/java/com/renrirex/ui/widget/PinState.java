/*
 * Draws one of three pin bitmaps chosen by currentFrame: 0 the offline pin, 1 and 2 the two online
 * pins, and any other value nothing beyond what the ImageView itself draws. Callers set the frame
 * through setCurrentFrame, which stores it without calling invalidate, so they must request a
 * redraw.
 */
package com.renrirex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PinState extends ImageView {

	public Bitmap mBitmapOnline1;
	public Bitmap mBitmapOnline2;
	public Bitmap mBitmapOffline;
	/**
	 * Starts at 0, so a new view shows the offline pin until a frame is set.
	 */
	private int currentFrame = 0;

	public PinState(Context context) {
		this(context, null, 0);
	}

	/**
	 * Every constructor comes here to decode the pin bitmaps, which onDraw needs for frames 0 to 2.
	 */
	public PinState(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mBitmapOnline1 = BitmapFactory.decodeResource(
				getResources(),
				getResources().getIdentifier("map_pin_online1_big", "drawable",
						context.getPackageName()));
		mBitmapOnline2 = BitmapFactory.decodeResource(
				getResources(),
				getResources().getIdentifier("map_pin_online2_big", "drawable",
						context.getPackageName()));
		mBitmapOffline = BitmapFactory.decodeResource(
				getResources(),
				getResources().getIdentifier("pin",
						"drawable", context.getPackageName()));
	}

	public PinState(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (currentFrame) {
		case 0:
			// Each pin is drawn at the view's top-left at the bitmap's own size, not scaled to the
			// view.
			canvas.drawBitmap(mBitmapOffline, 0, 0, null);
			break;
		case 1:
			canvas.drawBitmap(mBitmapOnline1, 0, 0, null);
			break;
		case 2:
			canvas.drawBitmap(mBitmapOnline2, 0, 0, null);
			break;
		default:
			break;
		}
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public void setCurrentFrame(int currentFrame) {
		this.currentFrame = currentFrame;

	}

}
