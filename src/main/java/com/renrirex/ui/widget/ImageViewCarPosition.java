/*
 * Draws a strip image cropped to a share set by currentFrame, then a small pin bitmap placed along
 * it, picking the online or offline pin from isOnline. Callers drive it through setCurrentFrame
 * and setOnline; neither setter calls invalidate, so the caller must trigger a redraw.
 */
package com.renrirex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewCarPosition extends ImageView {

	public Bitmap mBitmapYellow;
	public Bitmap mBitmapPinSmall;
	public Bitmap mBitmapPinOffLineSmall;
	/**
	 * Read by onDraw as a slice index out of FRAMECOUNT; the default 5 shows six of eleven slices.
	 */
	private int currentFrame = 5;
	private final int FRAMECOUNT = 11;
	private Rect srcRect;
	private boolean isOnline = false;

	public ImageViewCarPosition(Context context) {
		this(context, null, 0);
	}

	/**
	 * Every constructor comes here, so the bitmaps that onDraw reads are always decoded.
	 */
	public ImageViewCarPosition(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		srcRect = new Rect();
		mBitmapYellow = BitmapFactory.decodeResource(
				getResources(),
				getResources().getIdentifier("map_dots_yellow_60", "drawable",
						context.getPackageName()));
		mBitmapPinSmall = BitmapFactory.decodeResource(
				getResources(),
				getResources().getIdentifier("map_pin_small", "drawable",
						context.getPackageName()));
		mBitmapPinOffLineSmall = BitmapFactory.decodeResource(
				getResources(),
				getResources().getIdentifier("map_pin_offline_small",
						"drawable", context.getPackageName()));
	}

	public ImageViewCarPosition(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Crops to the left (currentFrame + 1) / FRAMECOUNT of the width: a 330-pixel bitmap at
		// frame 5 gives 330 * 6 / 11 = 180 pixels.
		srcRect.set(0, 0, mBitmapYellow.getWidth() * (currentFrame + 1)
				/ FRAMECOUNT, mBitmapYellow.getHeight());
		// Source and destination are the same rect, so the crop is drawn unscaled at the view's
		// top-left.
		canvas.drawBitmap(mBitmapYellow, srcRect, srcRect, null);
		// The pin's x offset is width * currentFrame * 24 / 270; at frame 5 on 330 pixels that is
		// about 146.7.
		float pinX = (float) mBitmapYellow.getWidth() * (currentFrame * 24)
				/ (240+30);
		if(isOnline()){
			canvas.drawBitmap(this.mBitmapPinSmall, pinX, 0, null);
		}else{
			canvas.drawBitmap(this.mBitmapPinOffLineSmall, pinX, 0, null);
		}	
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public void setCurrentFrame(int currentFrame) {
		this.currentFrame = currentFrame;

	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

}
