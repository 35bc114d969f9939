/*
 * Logs in with a Facebook access token through the shared API after up to two initialization
 * attempts, and returns the user or null.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.util.Log;

import org.acra.ACRA;

public class FacebookLoginCommand implements ICommand {

    private String mToken;

    public FacebookLoginCommand(String token) {
        mToken = token;
    }

    @Override
    public Object run() {

        User user = null;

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
            try {

                // A null or empty token skips the call and yields null.
                if ((mToken != null) && (mToken.length() > 0)) {
                    User loggedUser = api.loginFacebook(mToken);
                    if (loggedUser != null) {
                        api.setUser(loggedUser);
                        // The crash-report tag has its own try, so a failure there still returns
                        // the logged-in user.
                        try {
                            ACRA.getErrorReporter().putCustomData("user", loggedUser.getEmail());
                        } catch (Exception ex) {
                            Log.d("ACRA: " + ex.getMessage());
                        }
                    }
                    // Set even when login returned null, so null reaches the caller as failure.
                    user = loggedUser;
                }

            } catch (Exception ex) {
                Log.d("FacebookLoginCommand: " + ex.getMessage());
            }
        }

        return user;
    }

}
