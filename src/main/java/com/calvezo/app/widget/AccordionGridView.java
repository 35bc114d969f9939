/*
 * Stacks a title header above each grid inside a scroll view, keeping headers and grids in two
 * lists whose indices match. addPanel appends a pair and wires the header click, which goes
 * through openPanel. openPanel shows at most one grid, together with its header separator, and
 * hides the rest. clearPanels empties the container and both lists together, so indices stay
 * aligned for the next panels.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvezo.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled grid panels of which one is open at a time; a click on a panel title opens or closes its grid.
 */
public class AccordionGridView extends LinearLayout {

    /**
     * Holds the views in alternating order, header then grid, for each panel.
     */
    private final LinearLayout mContainer;
    /**
     * mHeaders.get(i) and mGrids.get(i) belong to the same panel i.
     */
    private final List<View> mHeaders = new ArrayList<View>();
    private final List<GridView> mGrids = new ArrayList<GridView>();

    public AccordionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // an open grid fills the space left by the titles, a non-scrolling grid scrolls with the titles
        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(R.id.accordion_scroll_view_id);
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContainer = new LinearLayout(context);
        mContainer.setId(R.id.accordion_grid_id);
        mContainer.setOrientation(VERTICAL);
        scrollView.addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void clearPanels() {
        mContainer.removeAllViews();
        mHeaders.clear();
        mGrids.clear();
    }

    public void addPanel(String title, GridView grid) {
        // The new panel's index is the list size before adding, so the first panel is 0; the click
        // listener below keeps this index.
        final int index = mGrids.size();
        View header = LayoutInflater.from(getContext()).inflate(R.layout.widget_accordion_group, mContainer, false);
        ((TextView) header.findViewById(R.id.widget_accordion_group_title)).setText(title);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the open panel passes -1, which matches no index, so every panel
                // closes; clicking a closed panel opens it and closes the others.
                openPanel(mGrids.get(index).getVisibility() == View.VISIBLE ? -1 : index);
            }
        });

        mContainer.addView(header);
        // Height 0 with weight 1 lets the one visible grid take the height the headers leave,
        // since the scroll view fills its viewport.
        mContainer.addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        mHeaders.add(header);
        mGrids.add(grid);

        // the first panel is open
        setPanelOpen(index, index == 0);
    }

    public int getPanelCount() {
        return mGrids.size();
    }

    private void openPanel(int index) {
        for (int i = 0; i < mGrids.size(); i++) {
            setPanelOpen(i, i == index);
        }
    }

    private void setPanelOpen(int index, boolean open) {
        mGrids.get(index).setVisibility(open ? View.VISIBLE : View.GONE);
        // The header's separator is shown only while its own grid is open.
        mHeaders.get(index).findViewById(R.id.widget_accordion_group_separator).setVisibility(open ? View.VISIBLE : View.GONE);
    }
}
