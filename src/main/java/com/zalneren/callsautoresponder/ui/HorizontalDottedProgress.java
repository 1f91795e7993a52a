/*
 * Animates five dots where one at a time is drawn large in the accent color and the rest small in
 * the light color. A Runnable that posts itself again advances activeDot every 300 ms and
 * invalidates, so onDraw repaints with the next dot lit. Attaching to a window starts the loop and
 * detaching stops it.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalneren.smsautoreplytextmessagefree.R;

/** A row of dots lit one after another while a backup is searched, read or written. */
public class HorizontalDottedProgress extends View {

	private static final int DOTS = 5;
	private static final long STEP_MILLIS = 300;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int activeDot;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Wraps after the last dot: 4 becomes 0.
			activeDot = (activeDot + 1) % DOTS;
			invalidate();
			postDelayed(this, STEP_MILLIS);
		}
	};

	public HorizontalDottedProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(step, STEP_MILLIS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		float cell = getWidth() / (float) DOTS;
		for (int i = 0; i < DOTS; i++) {
			boolean active = i == activeDot;
			paint.setColor(getResources().getColor(active ? R.color.apptheme_color_accent : R.color.light_bg));
			// E.g. 500×20 px: cells of 100, centers at 50, 150 and so on, lit radius 10, others 5.
			canvas.drawCircle(cell * i + cell / 2, radius, active ? radius : radius / 2, paint);
		}
	}
}
