/*
 * Subscriptions button that opens SubscriptionsActivity for a result with
 * ACTIVITY_REQUEST_SUBSCRIPTIONS, so the hosting activity gets control back when that screen
 * closes.
 */
package com.calvezo.app.activity.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.activity.SubscriptionsActivity;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

public class SubscriptionsAction extends ActionBar.AbstractAction {

    private Context mContext;

    public SubscriptionsAction(Context context) {
        super(context.getString(R.string.subscriptions_title), R.drawable.actionbar_subscriptions);

        this.mContext = context;
    }

    @Override
    public void performAction(View view) {
        if (mContext != null) {
            // The context must be an Activity for startActivityForResult to be reached. A failed
            // cast or launch is logged rather than thrown.
            try {
                Intent intent = new Intent(mContext, SubscriptionsActivity.class);
                ((Activity) mContext).startActivityForResult(intent, MainActivity.ACTIVITY_REQUEST_SUBSCRIPTIONS);
            } catch (Exception e) {
                Log.d("SubscriptionsAction: " + e.getMessage());
            }
        }
    }

}
