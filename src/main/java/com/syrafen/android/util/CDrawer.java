/*
 * A producer hands sample arrays to the inner thread through setBuffer, and the thread redraws
 * from whichever array is current about every 20 ms. It skips frames while sleeping or while the
 * surface gives no canvas. The run, sleeping, dead2 and buffer fields are volatile because the
 * caller and the drawing thread both use them, and surfaceDestroyed ends the loop.
 */
package com.syrafen.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syrafen.android.R;

/**
 * Draws the latest sampled buffer as a waveform. Its thread starts with Restart and ends with
 * SetRun(false); a fresh drawer reports GetDead2 until then.
 */
public class CDrawer extends SurfaceView implements SurfaceHolder.Callback {
	private CDrawThread thread;

	public CDrawer(Context context) {
		super(context);
		getHolder().addCallback(this);
		thread = new CDrawThread();
	}

	public CDrawThread getThread() {
		return thread;
	}

	public boolean GetDead2() {
		return thread.dead2;
	}

	public void SetRun(boolean run) {
		thread.setRun(run);
	}

	// A thread runs only once, so a finished one is replaced.
	public void Restart(boolean run) {
		// Thread.start throws on a thread that has already been started, so only a NEW thread may
		// be reused.
		if (thread.getState() != Thread.State.NEW) {
			thread = new CDrawThread();
		}
		// Cleared before start, so GetDead2 reads false as soon as Restart returns.
		thread.dead2 = false;
		thread.setRun(run);
		thread.start();
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.setRun(false);
	}

	public class CDrawThread extends Thread {
		private final Paint paint = new Paint();
		private volatile boolean run = false, sleeping = false, dead2 = true;
		private volatile short[] buffer;

		CDrawThread() {
			paint.setColor(getResources().getColor(R.color.light_blue));
			paint.setStrokeWidth(2);
		}

		@Override
		public void run() {
			try {
				while (run) {
					// Reading the field once keeps a setBuffer call during a frame from swapping
					// arrays halfway through drawing.
					short[] data = buffer;
					if (!sleeping && data != null) {
						// null while the surface is not there
						Canvas canvas = getHolder().lockCanvas();
						if (canvas != null) {
							draw(canvas, data);
							getHolder().unlockCanvasAndPost(canvas);
						}
					}
					// Caps drawing at about 50 frames a second; an interrupt during the sleep ends
					// the loop.
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
			}
			// Set once the loop has left, by run turning false or by an interrupt.
			dead2 = true;
		}

		private void draw(Canvas canvas, short[] data) {
			int width = canvas.getWidth();
			float mid = canvas.getHeight() / 2f;
			canvas.drawColor(Color.BLACK);
			// Each of the width segments takes four floats: x0, y0, x1, y1.
			float[] points = new float[width * 4];
			for (int x = 0; x < width; x++) {
				points[x * 4] = x;
				// Each segment starts at the previous segment's end y, so the lines join; the
				// first starts at mid.
				points[x * 4 + 1] = x == 0 ? mid : points[x * 4 - 1];
				points[x * 4 + 2] = x + 1;
				// The sample index scales x across the buffer. With a width of 400 and 1024
				// samples, x=200 reads sample 512. A sample of -32768 maps to 2 * mid, the bottom
				// edge, and the long keeps x * length from overflowing.
				points[x * 4 + 3] = mid - data[(int) ((long) x * data.length / width)] * mid / 32768f;
			}
			canvas.drawLines(points, paint);
		}

		public void setRun(boolean run) {
			this.run = run;
		}

		public void SetSleeping(boolean sleeping) {
			this.sleeping = sleeping;
		}

		public void SetDead2(boolean dead2) {
			this.dead2 = dead2;
		}

		public void setBuffer(short[] buffer) {
			this.buffer = buffer;
		}
	}
}
