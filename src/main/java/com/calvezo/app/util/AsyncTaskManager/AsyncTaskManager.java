/*
 * Runs one Task at a time behind an indeterminate progress dialog and reports its end to a single
 * listener. setupTask stores the task, attaches this manager as its tracker and starts it. The
 * task then calls onProgress to show the dialog and onComplete to dismiss it and notify the
 * listener. Cancelling the dialog or disabling the manager cancels the running task. retainTask
 * and handleRetainedTask detach a running task and reattach it so another manager can take it
 * over.
 */
package com.calvezo.app.util.AsyncTaskManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calvezo.app.api.util.Log;

public final class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener {

    private final ProgressDialog mProgressDialog;
    private final OnTaskCompleteListener mTaskCompleteListener;
    /**
     * Cleared by setDialogHidden and set back to true after each completion or cancel, so hiding
     * applies only to the current task.
     */
    private boolean mCanDisplayDialog = true;
    private boolean mEnabled = true;
    private Task mAsyncTask;

    public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener) {

        mTaskCompleteListener = taskCompleteListener;

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        // The back key cancels the dialog, and so the task, through onCancel, while touches
        // outside the dialog are ignored.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.setCanceledOnTouchOutside(false);

    }

    public boolean setupTask(Task task) {

        boolean result = false;

        if (!mEnabled) {
            Log.d("AsyncTaskManager: Disabled, cant setup task");
        } else {
            mAsyncTask = task;
            mAsyncTask.setProgressTracker(this);
            // setProgressTracker has already called onProgress, so the dialog is shown before the
            // task starts.
            mAsyncTask.execute();
            result = true;
        }

        return result;
    }

    public ProgressDialog getDialog() {
        return mProgressDialog;
    }

    public void setDialogHidden(boolean state) {
        mCanDisplayDialog = !state;
    }

    public Task getTask() {
        return mAsyncTask;
    }

    @Override
    public void onProgress(String message) {

        // When the manager is disabled, a progress report cancels the task instead of showing the
        // dialog.
        if (!mEnabled) {
            Log.d("AsyncTaskManager: Disabled, cant progress task");
            if (mAsyncTask != null) {
                Log.d("AsyncTaskManager: Disabled, on progress cancel task");
                mAsyncTask.cancel(true);
            }
        } else {
            if (mCanDisplayDialog) {
                try {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    mProgressDialog.setMessage(message);
                } catch (Exception ex) {
                    Log.d("AsyncTaskManager onProgress: " + ex.getMessage());
                }
            }
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // cancel(true) later leads the task to call onComplete through onCancelled. By then
        // mAsyncTask is null, so the listener is not notified a second time.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        if (mTaskCompleteListener != null) {
            mTaskCompleteListener.onTaskComplete(mAsyncTask);
        }
        mAsyncTask = null;
        mCanDisplayDialog = true;
    }

    @Override
    public void onComplete() {

        if (mCanDisplayDialog) {
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                    Log.d(ex.getMessage());
                }
            }
        }

        if ((mTaskCompleteListener != null) && (mAsyncTask != null)) {
            mTaskCompleteListener.onTaskComplete(mAsyncTask);
        }
        mAsyncTask = null;
        mCanDisplayDialog = true;
    }

    public Object retainTask() {
        // Detaching the tracker keeps the task from calling back into this manager while another
        // holder keeps it.
        if (mAsyncTask != null) {
            mAsyncTask.setProgressTracker(null);
        }
        return mAsyncTask;
    }

    public void handleRetainedTask(Object task) {
        // A null or non-Task object is ignored. Reattaching replays the current message and, if
        // the task has already finished, its completion.
        if (task instanceof Task) {
            mAsyncTask = (Task) task;
            mAsyncTask.setProgressTracker(this);
        }
    }

    public boolean isWorking() {
        return mAsyncTask != null;
    }

    public void setEnabled(boolean enable) {

        if (!enable) {
            if (mAsyncTask != null) {
                // Cancels only on a change from enabled to disabled, so repeated calls do not
                // cancel again.
                if (mEnabled != enable) {
                    Log.d("AsyncTaskManager: Disabled, cancel task");
                    mAsyncTask.cancel(true);
                }
            }
        }

        mEnabled = enable;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
