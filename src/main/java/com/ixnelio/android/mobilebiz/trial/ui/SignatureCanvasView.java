/*
 * Finger-drawing surface for SignatureActivity. Each touch stroke is built as a smoothed Path and
 * drawn live above an offscreen bitmap; when the finger lifts, the stroke is committed into that
 * bitmap. onDraw paints white, then the bitmap, then the live path. The activity supplies the
 * stroke paint and receives the screen size used for the bitmap.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

public final class SignatureCanvasView extends View {

	public SignatureCanvasView(final SignatureActivity activity, final Context context) {
		super(context);
		this.activity = activity;
		this.initBuffers();
	}

	final SignatureActivity activity;

	/**
	 * Sizes the bitmap to the whole display rather than the view and writes that size back to the
	 * activity; calling it again replaces the bitmap, which is how clearSignature wipes the
	 * drawing.
	 */
	private void initBuffers() {
		final Display display2 = this.activity.getWindowManager().getDefaultDisplay();
		this.activity.screenHeight = display2.getHeight();
		this.activity.screenWidth = display2.getWidth();
		this.bitmap = Bitmap.createBitmap(this.activity.screenWidth, this.activity.screenHeight, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
		this.path = new Path();
		this.paint = new Paint(Paint.DITHER_FLAG);
	}

	/**
	 * invalidate only schedules a redraw, and that redraw sees the new blank bitmap made by
	 * initBuffers.
	 */
	public final void clearSignature(){
		if(this.canvas != null){
			this.invalidate();
			this.initBuffers();
		}
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// A new ARGB_8888 bitmap starts transparent, so the white fill is what shows where nothing
		// has been drawn.
		canvas.drawColor(0xFFFFFFFF);
		canvas.drawBitmap( this.bitmap, 0, 0, this.paint);
		canvas.drawPath( this.path, this.activity.strokePaint);
	}

	@Override
	protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		final float mX = event.getX();
		final float mY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.path.reset();
				this.path.moveTo(mX, mY);
				this.penX = mX;
				this.penY = mY;
				this.invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				final float dX = Math.abs(mX - this.penX);
				final float dY = Math.abs(mY - this.penY);
				// Moves under 4 pixels on both axes add no segment; otherwise a curve runs through
				// the previous point to the midpoint, so a pen at (0,0) moving to (10,0) adds a
				// curve ending at (5,0).
				if (dX >= 4.0F || dY >= 4.0F) {
					this.path.quadTo(this.penX, this.penY, (mX + this.penX)/2, (mY + this.penY)/2);
					this.penX = mX;
					this.penY = mY;
				} 
				this.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Extends the path to the last accepted point, because quadTo only reached the
				// midpoint before it; then it is drawn into the bitmap and reset, so onDraw does
				// not draw it twice.
				this.path.lineTo(this.penX, this.penY);
				// commit the path to our offscreen
				this.canvas.drawPath(this.path, this.activity.strokePaint);
				this.path.reset();
				this.invalidate();
				break;
		}
		return true;
	}

	private float penX;
	private float penY;
	private Canvas canvas;
	private Path path;
	private Bitmap bitmap;
	private Paint paint;

}
