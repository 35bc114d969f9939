/*
 * Register button that starts the given intent for a result with
 * LoginActivity.ACTIVITY_REQUEST_REGISTER, so the activity hosting it receives the outcome in
 * onActivityResult.
 */
package com.calvezo.app.activity.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.activity.LoginActivity;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

public class RegisterAction extends ActionBar.IntentAction {

    private Context mContext;
    private Intent mIntent;

    public RegisterAction(Context context, Intent intent) {
        super(context, intent, context.getString(R.string.activity_register), R.drawable.actionbar_register);

        this.mContext = context;
        this.mIntent = intent;
    }

    @Override
    public void performAction(View view) {
        // Both values must be set, and the context must be an Activity. A ClassCastException or
        // launch failure is logged and swallowed.
        if ((mIntent != null) && (mContext != null)) {
            try {
                ((Activity) mContext).startActivityForResult(mIntent, LoginActivity.ACTIVITY_REQUEST_REGISTER);
            } catch (Exception e) {
                Log.d("RegisterAction: " + e.getMessage());
            }
        }
    }

}
