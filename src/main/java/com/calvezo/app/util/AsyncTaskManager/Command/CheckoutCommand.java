/*
 * Fetches checkout text from the shared API after one initialization attempt. It returns null when
 * the API stays unavailable or the call throws.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

public class CheckoutCommand implements ICommand {

    @Override
    public Object run() {
        String result = null;
        API api = API.getInstance();

        if (!API.isAvailable()) {
            api.init();
        }

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {
            try {
                result = api.getCheckout();
            }catch (Exception ex){
                Log.d("CheckoutCommand: " + ex.getMessage());
            }
        }

        return result;
    }
}
