/*
 * Fetches subscriptions from the shared API after one initialization attempt, and seeds the cart
 * with them before returning them.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

import java.util.Vector;

public class SubscriptionsCommand implements ICommand {

    @Override
    public Object run() {
        Vector result = null;

        API api = API.getInstance();

        if (!API.isAvailable()) {
            api.init();
        }

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {
            try {
                Vector subscriptions = api.getSubscriptions();
                // If initCart throws, the fetched list is dropped and null is returned.
                api.initCart(subscriptions);
                result = subscriptions;
            } catch (Exception ex) {
                Log.d("SubscriptionsCommand: " + ex.getMessage());
            }
        }

        return result;
    }

}
