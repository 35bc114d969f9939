/*
 * A single unit of background work; run returns the result object that Task delivers.
 */
package com.calvezo.app.util.AsyncTaskManager.Command;

public interface ICommand {
    Object run();
}
