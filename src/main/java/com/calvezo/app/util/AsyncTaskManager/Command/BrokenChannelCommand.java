/*
 * Reports a channel stream at a given quality as broken through the shared API, without trying to
 * initialize the API. The result has three states: null when the API is not available, false when
 * the call throws, and otherwise the API's answer.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

public class BrokenChannelCommand implements ICommand {

    private int _id;
    private String _stream;
    private String _quality;

    public BrokenChannelCommand(int id, String stream, String quality){
        _id = id;
        _stream = stream;
        _quality = quality;
    }

    @Override
    public Object run() {
        Boolean result;

        API api = API.getInstance();

        if (!API.isAvailable()) {
            Log.d("API is not available!");
            result = null;
        } else {
            try {
                result = api.reportBrokenChannel(_id, _stream, _quality);
            }catch (Exception ex){
                Log.d(ex.getMessage());
                result = false;
            }
        }

        return result;
    }
}
