/*
 * Requests a reminder for an email through the shared API after up to two initialization attempts.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

public class RemindCommand implements ICommand {

    private String mEmail;

    public RemindCommand(String email) {
        mEmail = email;
    }

    @Override
    public Object run() {

        Boolean result = null;

        API api = API.getInstance();

        if (!API.isAvailable()) {
            api.init();
        }

        if (!API.isAvailable()) {
            Log.d("Reconnect to init API!");
            api.init();
        }

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {
            try{
                // The result is true only on success. An empty email, a false answer, an exception
                // or an unavailable API all leave null, never false.
                if (mEmail.length() > 0) {
                    if (api.remind(mEmail)) {
                        result = true;
                    }
                }
            } catch(Exception ex){
                Log.d("RemindCommand: "+ex.getMessage());
            }
        }

        return result;
    }

}
