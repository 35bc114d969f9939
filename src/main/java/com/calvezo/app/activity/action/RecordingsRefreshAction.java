/*
 * Refresh button that runs the Runnable given at construction, on the calling thread, each time it
 * is pressed. With a null Runnable the button does nothing.
 */
package com.calvezo.app.activity.action;

import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.widget.ActionBar;

public class RecordingsRefreshAction extends ActionBar.AbstractAction {

    private Runnable mRunnableAction;

    public RecordingsRefreshAction(String accessibilityDescription, Runnable action) {
        super(accessibilityDescription, R.drawable.actionbar_refresh);

        this.mRunnableAction = action;
    }

    @Override
    public void performAction(View view) {
        if (this.mRunnableAction != null) {
            this.mRunnableAction.run();
        }
    }

}
