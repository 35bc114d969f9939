/*
 * Receives a Task once it completes or is cancelled.
 */
package com.calvezo.app.util.AsyncTaskManager;

public interface OnTaskCompleteListener{
    void onTaskComplete(Task task);
}
