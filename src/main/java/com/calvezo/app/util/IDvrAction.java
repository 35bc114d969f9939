/*
 * Callback that receives a DVR task's success flag and its action code.
 */
package com.calvezo.app.util;

public interface IDvrAction {
    public abstract void updateDvr(boolean result, int task);
}
