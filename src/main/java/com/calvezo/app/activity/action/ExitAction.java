/*
 * Action-bar button that asks the main activity's channel helper to show its exit dialog instead
 * of closing anything directly.
 */
package com.calvezo.app.activity.action;

import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.widget.ActionBar;

public class ExitAction extends ActionBar.AbstractAction {

    private MainActivity mActivity;

    /**
     * MainActivity.getInstance() must already return a live activity here, because both the label
     * and the stored activity come from it.
     */
    public ExitAction() {
        super(MainActivity.getInstance().getContext().getString(R.string.app_exit),
                R.drawable.actionbar_exit);

        this.mActivity = MainActivity.getInstance();
    }

    @Override
    public void performAction(View view) {
        if (this.mActivity != null) {
            this.mActivity.getChannelHelper().showExitDialog();
        }
    }

}
