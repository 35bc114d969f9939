/*
 * Asks the shared API to record a program on a channel, identified by program id and start time.
 * It returns the HTTP response, or null when the API is unavailable or the call throws. The API is
 * not initialized here.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.HttpResponse;
import com.calvezo.app.api.util.Log;

public class RecordCommand implements ICommand {

    private int mChannelId;
    private String mProgramId;
    private long mStartTime;

    public RecordCommand(int channelId, String programId, long startTime) {
        mChannelId = channelId;
        mProgramId = programId;
        mStartTime = startTime;
    }

    @Override
    public Object run() {
        HttpResponse response = null;

        API api = API.getInstance();

        if (!API.isAvailable()) {
            Log.d("API is not available!");
        } else {
            try {
                response = api.addToDvr(mChannelId, mProgramId, mStartTime);
            }catch (Exception ex){
                Log.d("Error: "+ex.getMessage());
            }
        }

        return response;
    }

}
