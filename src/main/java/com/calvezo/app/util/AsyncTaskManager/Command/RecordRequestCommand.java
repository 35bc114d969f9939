/*
 * Submits a recording request through the shared API after up to two initialization attempts, and
 * returns the HTTP response.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.RecordingRequest;
import com.calvezo.app.api.util.HttpResponse;
import com.calvezo.app.api.util.Log;

public class RecordRequestCommand implements ICommand {

    private RecordingRequest mRequest;

    public RecordRequestCommand(RecordingRequest request) {
        mRequest = request;
    }

    @Override
    public Object run() {
        HttpResponse response = null;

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
                // The result stays null when the request is null, the API stays unavailable or the
                // call throws, so callers cannot tell these cases apart.
                if (mRequest != null) {
                    response = api.addRecordRequest(mRequest);
                }
            }catch (Exception ex){
                Log.d("LocationCommand: "+ex.getMessage());
            }
        }

        return response;
    }

}
