/*
 * Fetches the recordings list as a Vector from the shared API after one initialization attempt.
 * Null means the API stayed unavailable or the call threw.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

import java.util.Vector;

public class RecordingsListCommand implements ICommand {

    public RecordingsListCommand()
    {
    }

    @Override
    public Object run() {
        Vector recordings = null;
        API api = API.getInstance();

        if (!API.isAvailable()) {
            api.init();
        }

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {
            try {
                recordings = api.getDvrList();
            }catch (Exception ex){
                Log.d("RecordingsListCommand: " + ex.getMessage());
            }
        }

        return recordings;
    }
}
