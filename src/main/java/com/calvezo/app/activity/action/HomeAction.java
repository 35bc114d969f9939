/*
 * Home button that finishes the activity it was given, which returns to whatever is below it in
 * the task. Its label is the app name.
 */
package com.calvezo.app.activity.action;

import android.app.Activity;
import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.widget.ActionBar;

public class HomeAction extends ActionBar.AbstractAction {

    private Activity mActivity;

    public HomeAction(Activity activity) {
        super(activity.getResources().getString(R.string.app_name), R.drawable.actionbar_home);

        this.mActivity = activity;
    }

    @Override
    public void performAction(View view) {
        if (this.mActivity != null) {
            this.mActivity.finish();
        }
    }

}
