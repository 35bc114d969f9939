/*
 * Forces this RelativeLayout into a square whose side is the smaller of the two offered sizes,
 * then measures its children against that exact square. The gradient background is set whenever
 * the side changes to a positive value.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvezo.app.R;

public class SquareLayout extends RelativeLayout {

    private int mSize = 0;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setGradient() {
        setBackgroundResource(R.drawable.square_gradient);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        // If both sides are unspecified the side stays 0.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ||
            MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // a side left open (as in a scrolling parent) takes the other side's size
            width = MeasureSpec.getSize(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? widthMeasureSpec : heightMeasureSpec);
            height = MeasureSpec.getSize(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? heightMeasureSpec : widthMeasureSpec);
        }

        // For example, width exactly 400 with height at most 300 gives 300 by 300, while width 400
        // with an unspecified height gives 400 by 400.
        width = height = Math.min(width, height);

        // Only a new positive size resets the background, not every measure pass.
        if (mSize != width && width > 0) {
            mSize = width;
            setGradient();
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        );
    }

}
