/*
 * Action-bar button that sends the user either to checkout or to an empty-cart notice, depending
 * on the shared API cart. The helper must be injected with setHelper after construction.
 */
package com.calvezo.app.activity.action;

import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.activity.helper.SubscriptionsHelper;
import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

public class CheckoutAction extends ActionBar.AbstractAction {

    private SubscriptionsHelper mHelper;

    public CheckoutAction(String accessibilityDescription) {
        super(accessibilityDescription, R.drawable.actionbar_checkout);
    }

    public void setHelper(SubscriptionsHelper helper) {
        this.mHelper = helper;
    }

    @Override
    public void performAction(View view) {
        // Until a helper has been set, a press is ignored.
        if (mHelper != null) {
            // The cart is read on every press, so items added after construction are seen.
            if (API.getInstance().getCart().isEmpty()) {
                Log.d("Subscription: cart is empty!");
                mHelper.showEmptyCart();
            } else {
                Log.d("Subscription: checkout");
                mHelper.checkout();
            }
        }
    }

}
