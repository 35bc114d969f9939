/*
 * Runs one background thread that asks the shared API for a keep-alive every five minutes,
 * skipping rounds while the API is unavailable. getInstance starts that thread once, and the
 * static flag stops any repeated run call.
 */
package com.calvezo.app.api.util;

import com.calvezo.app.api.API;

public class KeepAlive implements Runnable {
	
	private API api;
	private static KeepAlive instance = null;
	private static boolean _initialized = false;
	
	private KeepAlive() {
		api = API.getInstance();
		new Thread(this).start();
	}
	
	public synchronized static KeepAlive getInstance() {
		if (instance == null) {
			instance = new KeepAlive();
	    }
		
		return instance;
	}

	public void run() {
		if (_initialized) {
			return;
		}
		
		_initialized = true;
		while (true) {
            try {
                // 5 * 60 * 1000 is 300000 ms, so the first keep-alive comes five minutes after
                // start, not at once.
                Thread.sleep(5 * 60 * 1000);
                execTask();
            } catch (Exception ex) {
            	Log.d("KeepAlive: " + ex.getMessage());
            }
        }
	}
	
	private void execTask() {
		if (!API.isAvailable()) {
			return;
		}
		
		api.keepAlive();
	}

}
