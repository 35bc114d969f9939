package com.calvezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvezo.app.api.API;
import com.calvezo.middleware.Middleware;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the stand-in middleware, started once on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static Middleware middleware;

	@Before
	public void pointApiAtMiddleware() throws Exception {
		if (middleware == null) {
			middleware = new Middleware(0);
			middleware.start();
		}
		API.androidApiUrl = middleware.getBaseUrl();
	}

	/** Runs what is due on the main looper, waiting until the condition holds (work on other threads posts back). */
	protected static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("condition not met in time");
	}
}
