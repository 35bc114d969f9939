/*
 * Runs DVR removal requests off the UI thread. Each remove call wraps the id in a Task, and a
 * TaskLoader on the pool initializes the API if needed and calls removeFromDvr. When both a
 * context and an action were given, the result is posted to the action on the UI thread. The
 * context must be an Activity for that callback.
 */
package com.calvezo.app.util;

import android.app.Activity;
import android.content.Context;

import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DvrLoader {

    public static final int ACTION_REMOVE = 0x1;

    private Context mContext;
    private IDvrAction mAction;
    private ExecutorService mExecutorService;
    private API mAPI;
    
    /**
     * Without a context and action, results are computed but reported to no one.
     */
    public DvrLoader() { init(); }

    public DvrLoader(Context context, IDvrAction action) {
        mContext = context;
        mAction = action;
        init();
    }
    
    private void init() {
        // At most five removals run at once; further ones queue.
        mExecutorService = Executors.newFixedThreadPool(5);
        mAPI = API.getInstance();
    }

    public void remove(int dvrId) {
        initTaks(new Task(dvrId));
    }
    
    private void initTaks(Task dvrTask) {
        Runnable dvrLoad = new TaskLoader(dvrTask);
        mExecutorService.submit(dvrLoad);
    }

    private class TaskLoader implements Runnable {

        private Task mTask;

        TaskLoader(Task task) {
            mTask = task;
        }

        @Override
        public void run() {
            try {
                // Initializes the API on first use from a worker thread.
                if (!API.isAvailable())
                    mAPI.init();
    
                if (mTask.getTask() == ACTION_REMOVE)
                    mTask.setResult(mAPI.removeFromDvr(mTask.getDvrId()));
                
            } catch (Exception exception) {
                // A failure is only logged; the result stays false and the callback still runs.
                Log.d("DvrLoader: DvrLoad - " + exception.getMessage());
            }
            
            if (mContext != null && mAction != null)
                complete();
        }

        private void complete() {
            if (mContext != null)
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        if (mAction != null)
                            mAction.updateDvr(mTask.getResult(), mTask.getTask());
                    }
                });
        }
    }

    private class Task {

        private int mTask;
        private int mDvrId;
        /**
         * Defaults to false so a failed or skipped call reports failure.
         */
        private boolean mResult = false;

        public Task(int dvrId) {
            mDvrId = dvrId;
            mTask = ACTION_REMOVE;
        }

        public int getDvrId() { return mDvrId; }
        public int getTask() { return mTask; }

        public boolean getResult() { return mResult; }

        public void setResult(boolean result) { mResult = result; }
    }
}
