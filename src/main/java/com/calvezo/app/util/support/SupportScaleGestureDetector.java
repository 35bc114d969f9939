/*
 * Wraps ScaleGestureDetector so listeners receive this wrapper and read the scale factor through
 * it; touch events must be passed to onTouchEvent for any callback to fire.
 */
package com.calvezo.app.util.support;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector whose listener receives this wrapper.
 */
public class SupportScaleGestureDetector
{
	public interface OnScaleGestureListener
	{
		boolean onScaleBegin(SupportScaleGestureDetector detector);

		boolean onScale(SupportScaleGestureDetector detector);

		void onScaleEnd(SupportScaleGestureDetector detector);
	}

	private final ScaleGestureDetector mDetector;

	public SupportScaleGestureDetector(Context context, final OnScaleGestureListener listener)
	{
		// Each platform callback forwards to the listener with this wrapper in place of the
		// platform detector and returns the listener's result.
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				return listener.onScaleBegin(SupportScaleGestureDetector.this);
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				return listener.onScale(SupportScaleGestureDetector.this);
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector)
			{
				listener.onScaleEnd(SupportScaleGestureDetector.this);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return mDetector.onTouchEvent(event);
	}

	public float getScaleFactor()
	{
		// Meaningful inside the callbacks, as the ratio of the current span to the previous one;
		// 1.0 means no change.
		return mDetector.getScaleFactor();
	}
}
