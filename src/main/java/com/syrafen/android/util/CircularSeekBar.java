/*
 * Colours, stroke width, progress and max come from styled attributes, with defaults when these
 * are absent. Each setter changes a paint or a value and invalidates, so onDraw recomputes all
 * geometry from the current size. The pointer stroke is twice the ring's, and the circle is inset
 * by half of it so the round pointer stays inside the view.
 */
package com.syrafen.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syrafen.android.R;

/**
 * A circle with an arc from the top, clockwise, for progress of max, and a pointer at its end.
 */
public class CircularSeekBar extends View {
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress, max;

	public CircularSeekBar(Context context) {
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle acts as the default style attribute for values the layout leaves out.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar, defStyle, 0);
		float width = a.getDimension(R.styleable.CircularSeekBar_circle_stroke_width,
				5 * getResources().getDisplayMetrics().density);
		circlePaint.setColor(a.getColor(R.styleable.CircularSeekBar_circle_color, Color.GRAY));
		progressPaint.setColor(a.getColor(R.styleable.CircularSeekBar_circle_progress_color, Color.BLUE));
		pointerPaint.setColor(a.getColor(R.styleable.CircularSeekBar_pointer_color, Color.BLUE));
		progress = a.getInt(R.styleable.CircularSeekBar_progress, 0);
		max = a.getInt(R.styleable.CircularSeekBar_max, 100);
		a.recycle();
		for (Paint paint : new Paint[] {circlePaint, progressPaint}) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(width);
		}
		// With a round cap, drawPoint paints a disc whose diameter is this width.
		pointerPaint.setStrokeWidth(width * 2);
		pointerPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = pointerPaint.getStrokeWidth() / 2;
		// For a 200 by 300 view with a 10 px ring, the pointer is 20 px, the inset 10 and the
		// radius 90.
		float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// A max of zero or less draws no arc. For example, progress 25 of 100 sweeps 90 degrees.
		float sweep = max > 0 ? 360f * progress / max : 0;
		canvas.drawCircle(cx, cy, radius, circlePaint);
		// Canvas angles run clockwise from three o'clock, so -90 starts the arc at the top.
		canvas.drawArc(oval, -90, sweep, false, progressPaint);
		// The same angle measured from three o'clock: a sweep of 90 gives 0 radians, which puts
		// the pointer at (cx + radius, cy).
		double end = Math.toRadians(sweep - 90);
		canvas.drawPoint(cx + radius * (float) Math.cos(end), cy + radius * (float) Math.sin(end), pointerPaint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setPointerAlpha(int alpha) {
		pointerPaint.setAlpha(alpha);
		invalidate();
	}

	public void setCircleProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}
}
