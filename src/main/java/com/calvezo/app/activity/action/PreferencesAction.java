/*
 * Settings button that launches the given intent with plain startActivity, so no result is
 * returned to the caller.
 */
package com.calvezo.app.activity.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

public class PreferencesAction extends ActionBar.IntentAction {

    private Context mContext;
    private Intent mIntent;

    public PreferencesAction(Context context, Intent intent) {
        super(context, intent, context.getString(R.string.activity_preferences), R.drawable.actionbar_settings);

        this.mContext = context;
        this.mIntent = intent;
    }

    @Override
    public void performAction(View view) {
        // If the context or the intent is null, a press does nothing. Launch errors, such as an
        // unresolvable intent, are logged instead of thrown.
        if ((mContext != null) && (mIntent != null)) {
            try {
                mContext.startActivity(mIntent);
            } catch (Exception e) {
                Log.d("PreferencesAction: " + e.getMessage());
            }
        }
    }

}
