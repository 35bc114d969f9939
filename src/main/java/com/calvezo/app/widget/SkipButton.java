/*
 * Makes a button that, each time it is shown, starts disabled with a countdown in its label and
 * becomes enabled once the wait ends. The wait comes from an Integer tag in seconds, or 11 seconds
 * without one. Hiding the button cancels the timer and drops it. The next show then builds a fresh
 * timer and reads the tag again.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.calvezo.app.R;

public class SkipButton extends Button {

    public SkipButton(Context context) {
        super(context);
        init(context);
    }

    public SkipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private String mSkipText;
    private CountDownTimer mCounter;
    /**
     * In milliseconds.
     */
    private static final int SKIP_WAIT_TIME_DEFAULT = 11 * 1000; // 11 sec

    private void init(Context context) {
        mSkipText = context.getResources().getString(R.string.buttons_skip);
        setSkipTitle();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The counter is built lazily, so a tag change only takes effect after the button has been
        // hidden once.
        if (visibility == View.VISIBLE) {
            setSkipStarted();
            this.getCounter().start();
        } else { // invisible or gone
            this.counterCancel();
        }
    }

    private void setSkipTitle() { setSkipTitle(0); }

    private void setSkipTitle(long millis) {
        if (millis > 0) {
            // Seconds are truncated: 10950 ms left shows [10].
            String diff = Long.toString(millis / 1000);
            this.setText(mSkipText + " [" + diff + "]");
        } else {
            this.setText(mSkipText);
        }
    }

    private void setSkipStarted() {
        this.setEnabled(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        setSkipTitle();
    }

    private void setSkipFinished() {
        this.setEnabled(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        setSkipTitle();
    }

    /**
     * An Integer tag counts seconds, so 5 gives 5000 ms; a tag of any other type is ignored.
     */
    private int getWaitTime() {
        Object tag = getTag();
        int waitTime = SKIP_WAIT_TIME_DEFAULT;
        if (tag != null) {
            if (tag instanceof Integer) {
                waitTime = (int)tag * 1000;
            }
        }
        return waitTime;
    }

    private CountDownTimer getCounter() {
        if (mCounter == null) {
            // Ticks each second to refresh the label; onFinish re-enables the button and restores
            // the plain title.
            mCounter = new CountDownTimer(getWaitTime(), 1000) {
                public void onTick(long millisUntilFinished) {
                    setSkipTitle(millisUntilFinished);
                }

                public void onFinish() {
                    setSkipFinished();
                }
            };
        }
        return mCounter;
    }

    /**
     * Dropping the reference after cancelling makes the next show rebuild the timer with the
     * current wait time.
     */
    private void counterCancel() {
        CountDownTimer counter = getCounter();
        if (counter != null) {
            counter.cancel();
        }
        mCounter = null;
    }

}
