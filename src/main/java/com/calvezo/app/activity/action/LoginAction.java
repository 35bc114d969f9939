/*
 * Login button whose icon depends on whether the social app id in API is usable. Pressing it
 * starts the login intent for a result or, when the action was built with a null intent, finishes
 * the current activity. Callers go through getLoginAction because the constructor is private.
 */
package com.calvezo.app.activity.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

public class LoginAction extends ActionBar.IntentAction {

    public static LoginAction getLoginAction(Context context, Intent intent) {
        if (isFacebookEnabled()) {
            return new LoginAction(context, intent, R.drawable.actionbar_login);
        }
        return new LoginAction(context, intent, R.drawable.actionbar_login_no_facebook);
    }

    /**
     * Returns false, and logs why, for an empty id or one containing the text "bundle". Otherwise
     * it returns true only above SDK level ECLAIR_MR1.
     */
    private static boolean isFacebookEnabled() {
        if (TextUtils.isEmpty(API.androidFacebookId) || API.androidFacebookId.contains("bundle")) {
            Log.d("Facebook app_id is not valid or not provided.");
            return false;
        }
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1);
    }

    private Context mContext;
    private Intent mIntent;

    private LoginAction(Context context, Intent intent, int icon) {
        super(context, intent, context.getString(R.string.activity_login), icon);

        this.mContext = context;
        this.mIntent = intent;
    }

    @Override
    public void performAction(View view) {
        if (mContext != null) {
            // A null intent makes this instance act as a close button. The context must be an
            // Activity, and a failed cast or finish is only logged.
            if (mIntent == null) {
                try {
                    // just close activity
                    Log.d("LoginAction: exit");
                    ((Activity) mContext).finish();
                } catch (Exception e) {
                    Log.d("LoginAction: " + e.getMessage());
                }
            } else {
                // login
                try {
                    // The result comes back to the hosting activity under ACTIVITY_REQUEST_LOGIN,
                    // which that activity must handle.
                    Log.d("LoginAction: request login");
                    ((Activity) mContext).startActivityForResult(mIntent, MainActivity.ACTIVITY_REQUEST_LOGIN);
                } catch (Exception e) {
                    Log.d("RegisterAction: " + e.getMessage());
                }
            }
        }
    }

}
