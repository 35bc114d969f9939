/*
 * Draws a thumb over the rotated bar at the height of the progress, maps the finger's Y to
 * progress, and steps with DPAD up and down. Both inputs go through setProgressFromUser, which
 * clamps to 0..max and tells the listener only when the value changes. Touch also wraps the
 * gesture in onStartTrackingTouch and onStopTrackingTouch.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvezo.app.R;

/**
 * Vertical progress bar whose progress the user drags with a thumb (or moves with DPAD up/down).
 */
public class VerticalSeekBar extends VerticalProgressBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private final Drawable mThumb;
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumb = getResources().getDrawable(R.drawable.widget_seekbarvertical_thumb);
        setFocusable(true);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int thumbWidth = mThumb.getIntrinsicWidth();
        int thumbHeight = mThumb.getIntrinsicHeight();
        // The thumb's travel leaves out its own height, so at either end it stays inside the
        // padding.
        int available = getHeight() - getPaddingTop() - getPaddingBottom() - thumbHeight;
        // Progress 0 puts the thumb at the bottom: with travel 200 and progress 25 of 100, top is
        // padding plus 150; a max of 0 keeps it at the bottom.
        int top = getPaddingTop() + available - (getMax() > 0 ? available * getProgress() / getMax() : 0);
        int left = (getWidth() - thumbWidth) / 2;
        mThumb.setBounds(left, top, left + thumbWidth, top + thumbHeight);
        mThumb.draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Skipped while mThumb is still null, such as before the constructor assigns it.
        if (mThumb != null) {
            mThumb.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Returns true for every action while enabled, so the view keeps getting the whole
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // One key press moves 5% of max, at least 1: max 100 steps by 5, and max 10 steps by 1
        // since 10 / 20 is 0.
        int step = Math.max(1, getMax() / 20);
        if (isEnabled() && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            setProgressFromUser(getProgress() + step);
            return true;
        } else if (isEnabled() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            setProgressFromUser(getProgress() - step);
            return true;
        }
        // Other keys, and DPAD presses while disabled, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (available > 0) {
            // The top of the content maps to max and the bottom to 0; with 200 px and the finger
            // 50 px below the top padding, 0.75 gives 75 of 100. Touches beyond the ends are
            // clamped later.
            float scale = 1.0f - (event.getY() - getPaddingTop()) / available;
            setProgressFromUser(Math.round(scale * getMax()));
        }
    }

    private void setProgressFromUser(int progress) {
        progress = Math.max(0, Math.min(getMax(), progress));
        // The listener hears nothing when the clamped value equals the current one, such as
        // repeated moves held past an end.
        if (progress != getProgress()) {
            setProgress(progress);
            if (mListener != null) {
                mListener.onProgressChanged(this, progress, true);
            }
        }
    }
}
