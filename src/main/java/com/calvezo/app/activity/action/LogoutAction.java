/*
 * Logout button that delegates to the channel helper of the main activity supplied at
 * construction. That activity must be non-null, because performAction uses it without checking.
 */
package com.calvezo.app.activity.action;

import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.widget.ActionBar;

public class LogoutAction extends ActionBar.AbstractAction {

    private MainActivity mActivity;

    public LogoutAction(String accessibilityDescription, MainActivity activity) {
        super(accessibilityDescription, R.drawable.actionbar_logout);

        this.mActivity = activity;
    }

    @Override
    public void performAction(View v) {
        this.mActivity.getChannelHelper().logout();
    }

}
