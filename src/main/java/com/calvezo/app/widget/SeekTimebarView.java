/*
 * Draws a horizontal time bar with a draggable thumb bitmap, a start-time label on the left and a
 * current-time label on the right; all times are epoch seconds. The bar's left edge maps to the
 * start time and its right edge to the current time, and a thumb parked exactly at the right end
 * counts as not moved. A handler ticks once a second and advances the current time, but only while
 * the thumb is neither dragged nor moved. Dragging the thumb, or tapping elsewhere on the bar,
 * picks a time between start and now. The listener then receives that time, or 0 for the right
 * end, plus its distance from now in seconds. create() starts the ticks and release() stops them.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.calvezo.app.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SeekTimebarView extends View {

    private final Rect mProgressBar = new Rect();
    private ThumbListener mListener;
    /**
     * Epoch seconds: the right edge of the bar, its left edge, and the time under the thumb.
     */
    private long mCurrentTime, mStartedTime, mThumbTime;
    private boolean mThumbMoving;
    private final Bitmap mThumb;
    /**
     * mThumbLeft is the bitmap's left x, mThumbPos the grab offset inside the thumb during a drag,
     * and mThumbOffset both the touch slop and a downward shift of the bar.
     */
    private int mThumbTop, mThumbLeft, mThumbPos, mThumbOffset, mVerticalPadding;
    private final Paint mProgressPaint;
    private final Paint mTimePaint;
    private TimerHandler mTimerHandler;
    private final Rect mTimeBounds = new Rect();

    public interface ThumbListener {
        public void onThumbStart();
        /**
         * A time of 0 means the thumb was left at the right end; offset is the absolute distance
         * in seconds between that time and now, also 0 in that case.
         */
        public void onThumbEnd(long time, long offset);
    }

    /**
     * Each constructor assigns the final paints and bitmap itself, because final fields must be
     * set before init() uses them.
     */
    public SeekTimebarView(Context context) {
        super(context);

        mProgressPaint = new Paint();
        mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumb = BitmapFactory.decodeResource(getResources(), R.drawable.widget_seektimebar_thumb);

        init(context);
    }

    public SeekTimebarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mProgressPaint = new Paint();
        mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumb = BitmapFactory.decodeResource(getResources(), R.drawable.widget_seektimebar_thumb);

        init(context);
    }

    public SeekTimebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mProgressPaint = new Paint();
        mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumb = BitmapFactory.decodeResource(getResources(), R.drawable.widget_seektimebar_thumb);

        init(context);
    }

    private void init(Context context) {
        mProgressPaint.setColor(Color.WHITE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mTimePaint.setColor(0xFFCECECE);
        mTimePaint.setTextSize(14.0f * metrics.density);
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        // Measures a fixed-width sample so both labels get the same reserved width, which onLayout
        // and draw use to keep the bar clear of the text.
        mTimePaint.getTextBounds("00:00:00", 0, 8, mTimeBounds);

        // At density 2.0 this gives a 20 px slop and 60 px of vertical padding.
        mThumbOffset = (int) (10.0f * metrics.density);
        mVerticalPadding = (int) (30.0f * metrics.density);
        mTimerHandler = new TimerHandler(this);
    }

    /**
     * A start time that differs from the old one already re-snaps the thumb inside setTime; the
     * check below also snaps it when the start time is unchanged, but only once layout has set the
     * bar.
     */
    public void create(long startedTime) {
        if (mTimerHandler != null) {
            mTimerHandler.start();
        }

        setTime(System.currentTimeMillis() / 1000, startedTime);

        if (mProgressBar.right > 0) {
            int width = mThumb.getWidth();
            mThumbLeft = mProgressBar.right - width / 2;
        }
    }

    public void release() {
        if (mTimerHandler != null) {
            mTimerHandler.stop();
        }
    }

    public void setThumbListener(ThumbListener listener) {
        mListener = listener;
    }

    public void setBarColor(int color) {
        mProgressPaint.setColor(color);
        update();
    }

    /**
     * Seconds between the thumb's time and now, or 0 while the thumb sits at the right end.
     */
    public long getTimeOffset() {
        return getOffset(this.thumbMoved() ? this.getThumbTime() : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each side reserves a third of the thumb width plus one label width, so the bar runs
        // between the two labels.
        int leftRightPadding = mThumb.getWidth() / 3 + mTimeBounds.width();
        // Pushes the bar down by half the slop: a 100 px tall view with a 20 px offset puts the 4
        // px bar at y 60 to 64.
        int center = (bottom - top + mThumbOffset) / 2;

        mThumbTop = center - mThumb.getHeight() / 2 + 1;

        mProgressBar.set(
                getPaddingLeft() + leftRightPadding,
                center,
                right - left - leftRightPadding - getPaddingRight(),
                center + 4
        );

        // mThumbLeft of 0 is read as never placed, so the first layout parks the thumb at the
        // right end and later layouts keep its position.
        if (mThumbLeft == 0) {
            mThumbLeft = mProgressBar.right - mThumb.getWidth() / 2;
        }

        update();
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        c.drawRect(mProgressBar, mProgressPaint);

        c.drawBitmap(mThumb, mThumbLeft, mThumbTop, null);

        // The right label follows the thumb while it is dragged or parked away from the end, and
        // the clock otherwise.
        long displayTime = mCurrentTime;
        if (mThumbMoving || this.thumbMoved()) {
            displayTime = mThumbTime;
        }

        // Label centres sit half a label width in from each padded edge, matching the CENTER text
        // alignment.
        int startedTime = getPaddingLeft() + mTimeBounds.width() / 2;
        int currentTime = getWidth() - getPaddingRight() - mTimeBounds.width() / 2;
        int timeOffset = mTimeBounds.height() + mThumbOffset + mVerticalPadding / 2;

        c.drawText(getTime(mStartedTime), startedTime, timeOffset + 1, mTimePaint);
        c.drawText(getTime(displayTime), currentTime, timeOffset + 1, mTimePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        boolean handled = false;

        if (action == MotionEvent.ACTION_DOWN) {
            // Refreshes the right edge to now before any thumb time is computed, so a touch maps
            // against the current span.
            if (mStartedTime > 0) {
                mCurrentTime = System.currentTimeMillis() / 1000;
            }

            // Recording the grab offset keeps the thumb from jumping under the finger; returning
            // true keeps the later move and up events coming here.
            if (inThumbTouch(x, y)) {
                mThumbMoving = true;
                mThumbPos = x - mThumbLeft;
                mThumbTime = this.getThumbTime();
                if (mListener != null) {
                    mListener.onThumbStart();
                }

                return true;
            } else if (inBarTouch(x, y)) {
                if (mListener != null) {
                    mListener.onThumbStart();
                }
                mThumbLeft = x - mThumb.getWidth() / 2;
                clampThumb();
                mThumbTime = getThumbTime();
                invalidate();

                if (mListener != null) {
                    // Landing exactly on the right end reports 0, the same as not moving.
                    long time = thumbMoved() ? mThumbTime : 0;
                    mListener.onThumbEnd(time, getOffset(time));
                }
            }
        }

        // Only a drag that began on the thumb moves it, following the finger minus the grab
        // offset.
        if (action == MotionEvent.ACTION_MOVE && mThumbMoving) {
            mThumbLeft = x - mThumbPos;
            clampThumb();
            mThumbTime = this.getThumbTime();
            invalidate();
            handled = true;
        } else if (action == MotionEvent.ACTION_UP && mThumbMoving) {
            mThumbMoving = false;
            if (mListener != null) {
                long currentTime = this.thumbMoved() ? this.getThumbTime() : 0;
                mListener.onThumbEnd(currentTime, getOffset(currentTime));
            }
            handled = true;
        }

        return handled;
    }

    // times in sec
    private long getOffset(long time) {
        // 0 passes through as the right-end value; otherwise, for example, now minus 90 gives 90.
        return time != 0 ? Math.abs(time - System.currentTimeMillis() / 1000) : 0;
    }

    private void update() {
        invalidate();
    }

    /**
     * Keeps the start time and only moves the right edge.
     */
    private void setTime(long currentTime) {
        if (mCurrentTime != currentTime) {
            setTime(currentTime, mStartedTime);
        }
    }

    private void setTime(long currentTime, long startedTime) {
        if (mCurrentTime != currentTime || mStartedTime != startedTime) {
            // A new start time puts the thumb back at the right end, but only once layout has set
            // the bar.
            if (mProgressBar.right > 0 && mStartedTime != startedTime) {
                int width = mThumb.getWidth();
                mThumbLeft = mProgressBar.right - width / 2;
            }

            mCurrentTime = currentTime;
            mStartedTime = startedTime;
            update();
        }
    }

    /**
     * Formats the clock time of day in the default time zone, dropping the date; 0 shows all
     * zeros. In a UTC zone 3661 gives 01:01:01.
     */
    private String getTime(long time) {
        String timeString = "00:00:00";

        if (time != 0) {
            Date theTime = new Date(time * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(theTime);

            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);

            timeString = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }

        return timeString;
    }

    /**
     * Only the horizontal span is checked, so any y within the view counts.
     */
    private boolean inBarTouch(float x, float y) {
        return x >= mProgressBar.left && x <= mProgressBar.right;
    }

    /**
     * The thumb's rectangle grown by the slop on all four sides.
     */
    private boolean inThumbTouch(float x, float y) {
        int width = mThumb.getWidth();
        int height = mThumb.getHeight();
        int left = mThumbLeft;
        int right = left + width;
        int top = mThumbTop;
        int bottom = top + height;

        return left - mThumbOffset < x && x < right + mThumbOffset &&
               top - mThumbOffset < y && y < bottom + mThumbOffset;
    }

    /**
     * The thumb centre relative to the bar's left edge equals the bar width only at the right end:
     * with left 50, width 400 and a 30 px thumb, mThumbLeft 435 gives 435 + 15 - 50 = 400, not
     * moved.
     */
    private boolean thumbMoved() {
        long width = mProgressBar.width();

        int thumbWidth = mThumb.getWidth();
        long currentX = mThumbLeft + thumbWidth / 2 - mProgressBar.left;

        return width != currentX;
    }

    /**
     * Keeps the thumb centre between the bar's left and right ends.
     */
    private void clampThumb() {
        int width = mThumb.getWidth();
        width /= 2;
        int thumbLeft = Math.max(mProgressBar.left - width, mThumbLeft);
        mThumbLeft = Math.min(mProgressBar.right - width, thumbLeft);
    }

    /**
     * Linear map from thumb centre to time: start 1000, current 1400, bar width 200 and centre at
     * 50 px give 400 / 200 * 50 = 100, so 1100. A zero span returns 0.
     */
    private long getThumbTime() {
        double duration = (mCurrentTime - mStartedTime) * 1.0; // seconds
        if (duration == 0) return 0;
        double width = mProgressBar.width();

        int thumbWidth = mThumb.getWidth();
        long currentX = mThumbLeft + thumbWidth / 2 - mProgressBar.left;
        long offset = Double.valueOf(duration / width * currentX).longValue();
        return mStartedTime + offset;
    }

    /**
     * Freezing the clock while dragging or parked keeps the thumb's time-to-position mapping
     * stable.
     */
    void onTimeTick() {
        if (mThumbMoving || this.thumbMoved()) return;
        this.setTime(System.currentTimeMillis() / 1000);
    }

    /**
     * Holds the view weakly so queued ticks do not keep it alive; once the view is collected or
     * the handler disabled, the tick chain is not re-posted.
     */
    static class TimerHandler extends Handler {
        private final WeakReference<SeekTimebarView> mTimebar;
        private boolean mEnabled = true;

        private static final int UPDATE_INTERVAL_MS = 1000;

        public TimerHandler(SeekTimebarView timebar) {
            mTimebar = new WeakReference<SeekTimebarView>(timebar);
        }

        @Override
        public void handleMessage(Message msg) {
            SeekTimebarView timebar = mTimebar.get();

            if (mEnabled && timebar != null) {
                timebar.onTimeTick();
                sendTickQueue();
            }
        }

        private void sendTickQueue() {
            // The interval doubles as the message code and the delay.
            sendEmptyMessageDelayed(UPDATE_INTERVAL_MS, UPDATE_INTERVAL_MS);
        }

        public void start() {
            mEnabled = true;
            // Dropping pending messages first keeps repeated starts from running parallel tick
            // chains.
            this.removeCallbacksAndMessages(null);
            this.sendTickQueue();
        }

        public void stop() {
            mEnabled = false;
            // Clearing mEnabled also stops a message already being handled from re-posting.
            this.removeCallbacksAndMessages(null);
        }
    }
}
