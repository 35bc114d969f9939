/*
 * Registers an account by email and password through the shared API after up to two initialization
 * attempts.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.util.Log;

public class RegisterCommand implements ICommand {

    private String mEmail;
    private String mPassword;

    public RegisterCommand(String email, String password) {
        mEmail = email;
        mPassword = password;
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
                // Empty values return null without a call. A null value, or a null answer from
                // register, throws inside the try and also gives null.
                if ((mEmail.length() > 0) && (mPassword.length() > 0))  {
                    User registeredUser = api.register(mEmail, mPassword);
                    if (!registeredUser.isError()) {
                        api.setUser(registeredUser);
                    }
                    // Returned even when it carries an error, so the caller can read it; only
                    // users without an error become the API's current user.
                    user = registeredUser;
                }
            } catch (Exception ex) {
                Log.d("RegisterCommand: " + ex.getMessage());
            }
        }

        return user;
    }

}
