/*
 * Callbacks a Task uses to report its message and its end.
 */
package com.calvezo.app.util.AsyncTaskManager;

public interface IProgressTracker {
    void onProgress(String message);
    void onComplete();
}
