/*
 * Once the XML children are inflated, gives each one a left, right or middle segment background by
 * its position, so the buttons draw as one joined control.
 */
package com.calvezo.app.widget.Segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.calvezo.app.R;

/**
 * Radio group shown as joined segments: the first, middle and last buttons get their own backgrounds.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A single child gets only the left background, and two children get left and right with
        // no middle; children added after inflation are not restyled.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int background = R.drawable.widget_segment_radio_middle;
            if (i == 0) {
                background = R.drawable.widget_segment_radio_left;
            } else if (i == count - 1) {
                background = R.drawable.widget_segment_radio_right;
            }
            getChildAt(i).setBackgroundResource(background);
        }
    }
}
