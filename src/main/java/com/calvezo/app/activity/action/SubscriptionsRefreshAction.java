/*
 * Refresh button that asks the subscriptions helper to update the screen. The helper is set after
 * construction with setHelper, and presses are ignored until then.
 */
package com.calvezo.app.activity.action;

import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.activity.helper.SubscriptionsHelper;
import com.calvezo.app.widget.ActionBar;

public class SubscriptionsRefreshAction extends ActionBar.AbstractAction {

    /* private members */
    private SubscriptionsHelper mHelper;

    public SubscriptionsRefreshAction(String accessibilityDescription) {
        super(accessibilityDescription, R.drawable.actionbar_refresh);
    }

    /** Set subscriptions helper which implements changes on the screen. */
    public void setHelper(SubscriptionsHelper helper) {
        this.mHelper = helper;
    }

    @Override
    public void performAction(View view) {
        if (this.mHelper != null) {
            this.mHelper.update();
        }
    }

}
