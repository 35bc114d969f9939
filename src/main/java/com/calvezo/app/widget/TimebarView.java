/*
 * Draws a bar with buffered and played parts, a bitmap thumb, and position and duration text at
 * either end, and turns drags into seek positions. setTime supplies position, duration and buffer
 * percent, and onLayout sizes the bar. Both place the thumb from the position unless a drag is
 * running. During a drag the thumb follows the finger and the left text shows the time under it;
 * on release the thumb's time becomes the position and goes to onThumbEnd.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.calvezo.app.R;

import java.util.Locale;

/**
 * Playback position bar of the media controller: played and buffered parts, a draggable thumb,
 * the position and the duration. Times in ms.
 */
public class TimebarView extends View {

    private final Rect mProgressBar = new Rect();
    private final ThumbListener mListener;
    /**
     * mBufferPercent is read as 0 to 100 of the bar width.
     */
    private int mPosition, mDuration, mBufferPercent;
    /**
     * True from an accepted ACTION_DOWN until up or cancel; meanwhile setTime and onLayout leave
     * the thumb where the finger put it.
     */
    private boolean mThumbMoving;
    private final Bitmap mThumb;
    /**
     * mThumbLeft is the bitmap's left edge, so the thumb centre is half a thumb to its right;
     * mThumbOffset is the 10 dp of extra touch area beyond each bar end.
     */
    private int mThumbTop, mThumbLeft, mThumbOffset;
    private final Paint mBarPaint;
    private final Paint mBufferPaint;
    private final Paint mProgressPaint;
    private final Paint mTimePaint;
    private final Rect mTimeBounds = new Rect();

    public interface ThumbListener {
        public void onThumbStart();
        public void onThumbEnd(int position);
    }

    public TimebarView(Context context, ThumbListener listener) {
        super(context);
        mListener = listener;

        mThumb = BitmapFactory.decodeResource(getResources(), R.drawable.timebar_thumb);

        mBarPaint = new Paint();
        mBarPaint.setColor(0xFF555555);
        mBufferPaint = new Paint();
        mBufferPaint.setColor(0xFF999999);
        mProgressPaint = new Paint();
        mProgressPaint.setColor(Color.WHITE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimePaint.setColor(0xFFCECECE);
        mTimePaint.setTextSize(14.0f * metrics.density);
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        // Measuring the widest time text gives a fixed width that onLayout reserves on both sides.
        mTimePaint.getTextBounds("00:00:00", 0, 8, mTimeBounds);

        mThumbOffset = (int) (10.0f * metrics.density);
    }

    public void setTime(int position, int duration, int bufferPercent) {
        mPosition = position;
        mDuration = duration;
        mBufferPercent = bufferPercent;
        if (!mThumbMoving) {
            placeThumb();
        }
        invalidate();
    }

    public void resetTime() {
        setTime(0, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each side keeps room for the time text plus a third of the thumb, so the thumb at either
        // end does not cover the text.
        int leftRightPadding = mThumb.getWidth() / 3 + mTimeBounds.width();
        int center = (bottom - top) / 2;

        mThumbTop = center - mThumb.getHeight() / 2 + 1;

        // The bar is a 4 px tall strip centred vertically between the reserved sides.
        mProgressBar.set(
                getPaddingLeft() + leftRightPadding,
                center - 2,
                right - left - leftRightPadding - getPaddingRight(),
                center + 2
        );

        if (!mThumbMoving) {
            placeThumb();
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        c.drawRect(mProgressBar, mBarPaint);

        // Buffer fill scales the width: a 200 px bar at 50% ends 100 px right of its left edge.
        int bufferRight = mProgressBar.left + mProgressBar.width() * mBufferPercent / 100;
        c.drawRect(mProgressBar.left, mProgressBar.top, bufferRight, mProgressBar.bottom, mBufferPaint);

        // The played part ends at the thumb centre, so during a drag it grows and shrinks with the
        // finger.
        int thumbCenter = mThumbLeft + mThumb.getWidth() / 2;
        c.drawRect(mProgressBar.left, mProgressBar.top, thumbCenter, mProgressBar.bottom, mProgressPaint);

        c.drawBitmap(mThumb, mThumbLeft, mThumbTop, null);

        int displayTime = mThumbMoving ? getThumbPosition() : mPosition;
        int timeOffset = mProgressBar.centerY() + mTimeBounds.height() / 2;

        c.drawText(getTime(displayTime), getPaddingLeft() + mTimeBounds.width() / 2, timeOffset, mTimePaint);
        c.drawText(getTime(mDuration), getWidth() - getPaddingRight() - mTimeBounds.width() / 2, timeOffset, mTimePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX();

        if (action == MotionEvent.ACTION_DOWN) {
            // Touches are refused with no duration or outside the bar plus slop; returning false
            // on down means the rest of that gesture does not come here.
            if (mDuration <= 0 || x < mProgressBar.left - mThumbOffset || x > mProgressBar.right + mThumbOffset) {
                return false;
            }
            mThumbMoving = true;
            moveThumb(x);
            if (mListener != null) {
                mListener.onThumbStart();
            }
            return true;
        }

        // Moves and ups from gestures that did not start on the bar are ignored.
        if (!mThumbMoving) {
            return false;
        }

        moveThumb(x);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mThumbMoving = false;
            mPosition = getThumbPosition();
            if (mListener != null) {
                mListener.onThumbEnd(mPosition);
            }
        }
        return true;
    }

    private void moveThumb(int x) {
        int width = mThumb.getWidth() / 2;
        // Centres the thumb on the finger but clamps its centre to the bar's two ends.
        mThumbLeft = Math.min(mProgressBar.right - width, Math.max(mProgressBar.left - width, x - width));
        invalidate();
    }

    private void placeThumb() {
        // Long math keeps width times position from overflowing an int; the position is capped at
        // the duration so the thumb stays on the bar. A 400 px bar at 30000 of 120000 ms gives
        // 100.
        long offset = mDuration > 0 ? (long) mProgressBar.width() * Math.min(mPosition, mDuration) / mDuration : 0;
        mThumbLeft = mProgressBar.left + (int) offset - mThumb.getWidth() / 2;
    }

    private int getThumbPosition() {
        if (mProgressBar.width() == 0) return 0;
        long currentX = mThumbLeft + mThumb.getWidth() / 2 - mProgressBar.left;
        // Inverse of placeThumb: a centre 100 px into a 400 px bar of 120000 ms gives 30000.
        return (int) (currentX * mDuration / mProgressBar.width());
    }

    private String getTime(int time) {
        // 3725000 ms is 3725 s, shown as 01:02:05.
        int seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
