package com.syrafen.android.util;

import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * A rotation that can pause and resume from the angle where it stood.
 */
public class CircularAnimation extends RotateAnimation {
	private boolean paused = false;
	// time into the turn when paused, -1 until the first frame after pause() measures it
	private long elapsed = -1;

	public CircularAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
			int pivotYType, float pivotYValue) {
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
		// turns at an even speed, like a record
		setInterpolator(new LinearInterpolator());
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		if (paused) {
			if (elapsed < 0) {
				elapsed = getStartTime() < 0 ? 0 : currentTime - getStartTime();
			}
			// holds the start time behind the clock, so the angle stays put
			setStartTime(currentTime - elapsed);
		}
		return super.getTransformation(currentTime, outTransformation);
	}

	public void pause() {
		if (!paused) {
			paused = true;
			elapsed = -1;
		}
	}

	public void resume() {
		paused = false;
	}
}
