/*
 * Measures a grid tall enough for every row, so it can sit inside a scroll view without scrolling
 * itself. The caller must give the row height through setRowHeight, which requests a new layout.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid view which does not scroll: it is as high as all its rows (for use inside a scroll view).
 */
public class BigGridView extends GridView {

    /**
     * Pixel height of one row; until set it is 0, and the grid then measures as its padding only.
     */
    private int mRowHeight;

    public BigGridView(Context context) {
        super(context);
    }

    public BigGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowHeight(int rowHeight) {
        mRowHeight = rowHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        int columns = Math.max(1, getNumColumns());
        // Rounds up: 7 items in 3 columns give 3 rows, and an empty adapter gives 0.
        int rows = (count + columns - 1) / columns;
        int height = getPaddingTop() + getPaddingBottom() + rows * mRowHeight;
        if (rows > 1) {
            // Spacing goes only between rows: 3 rows of 100 with spacing 10 give 320 plus padding.
            height += (rows - 1) * getVerticalSpacing();
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
