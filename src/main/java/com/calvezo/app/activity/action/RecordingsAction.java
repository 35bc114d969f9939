/*
 * Recordings button that opens the given intent for a result only when DVR is enabled in the API
 * singleton. Otherwise it shows the recordings_login message as a long toast.
 */
package com.calvezo.app.activity.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

public class RecordingsAction extends ActionBar.IntentAction {

    private Context mContext;
    private Intent mIntent;

    public RecordingsAction(Context context, Intent intent) {
        super(context, intent, context.getString(R.string.activity_recordings), R.drawable.actionbar_recordings);

        this.mContext = context;
        this.mIntent = intent;
    }

    @Override
    public void performAction(View view) {
        if ((mContext != null) && (mIntent != null)) {
            // DVR availability is checked on each press, so changes made after the button was
            // created are picked up.
            if (API.getInstance().isDvrEnabled()) {
                // The context must be an Activity. The result returns under
                // ACTIVITY_REQUEST_RECORDINGS, and a failed cast or launch is only logged.
                try {
                    ((Activity) mContext).startActivityForResult(mIntent, MainActivity.ACTIVITY_REQUEST_RECORDINGS);
                } catch (Exception e) {
                    Log.d("RecordingsAction: " + e.getMessage());
                }
            } else {
                Toast.makeText(mContext, R.string.recordings_login, Toast.LENGTH_LONG).show();
            }
        }
    }

}
