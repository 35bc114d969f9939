/*
 * An AsyncTask that runs one ICommand on a background thread and keeps its result. It reports
 * progress and its end to an attachable tracker on the main thread.
 */
package com.calvezo.app.util.AsyncTaskManager;

import android.os.AsyncTask;

import com.calvezo.app.util.AsyncTaskManager.Command.ICommand;

public final class Task extends AsyncTask<Void, String, Object> {

    private IProgressTracker mProgressTracker;
    private String mMessage = "Loading ...";
    private Object mResult;
    private ICommand _command;

    public Task(ICommand command) {
        _command = command;
    }

    public void setMessage(String msg) {
        mMessage = msg;
    }

    public String getCommandName() {
        // Removes every occurrence of Command from the class name, so LoginCommand gives Login.
        return _command.getClass().getSimpleName().replace("Command", "").trim();
    }

    public void setProgressTracker(IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;

        // Attaching replays the message at once, and a task that finished while detached reports
        // completion immediately.
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(this.mMessage);
            if (getStatus() == Status.FINISHED) {
                mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        // Cleared after the end so the tracker is not called again.
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... message) {
        if (mProgressTracker != null) {
            // Shows mMessage, whatever values were published.
            mProgressTracker.onProgress(mMessage);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        this.mResult = result;

        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        mProgressTracker = null;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return _command.run();
    }
}
