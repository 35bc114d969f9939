package com.calvezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ExpandableListView;

import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.middleware.Middleware;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app under Robolectric against the stand-in middleware, started once on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so it outlives each test instance and the next test can reuse its port.
	 */
	protected static Middleware middleware;

	/** Each test gets a middleware fresh from its data file, on the same port: the app renews its session with it. */
	@Before
	public void startMiddleware() throws Exception {
		// 0 on the first test lets the system choose a free port.
		int port = 0;
		if (middleware != null) {
			port = middleware.getPort();
			// Stopped before its successor binds the same port.
			middleware.stop();
		}
		startMiddleware(port);
	}

	protected static void startMiddleware(int port) throws Exception {
		middleware = new Middleware(port);
		middleware.start();
		API.androidApiUrl = middleware.getBaseUrl();
	}

	/** The device's part of a phone in use: Wi-Fi connected, external storage mounted, the streams playable. */
	protected static void phoneInUse() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The broadcast lets the app's connectivity receivers see Wi-Fi as connected.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a live stream plays on for hours
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 10));
		// Runs what the broadcast posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher activity as Android does, with the player's surface in place, and waits for the channel list. */
	protected static MainActivity startMainActivity() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tells the player's callbacks that its surface exists, as a device does once the view is
		// shown.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) activity.findViewById(R.id.videoplayer_videoview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.channels_list);
		// The list loads off the main thread. Its adapter appears when the result is posted back.
		idleUntil(() -> list.getExpandableListAdapter() != null);
		return activity;
	}

	/** The player's surface goes and comes back, as when the app leaves the screen and returns. */
	protected static void recreateSurface(android.view.SurfaceView player) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
			callback.surfaceCreated(holder);
		}
	}

	/** Taps a channel row of the list, as the user does. */
	protected static void tapChannel(ExpandableListView list, int group, int child) {
		// The flat position counts group headers and children above the row.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, position, list.getExpandableListAdapter().getChildId(group, child));
	}

	/** Lets the main looper's clock run with real time until the condition holds (work on other threads posts back). */
	protected static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Gives up after 20 s. Each round advances the main looper by 20 ms and sleeps 20 ms of
		// real time, so work on other threads can post back.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			// Checked only after idling, so even a condition that already holds runs one round.
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("condition not met in time");
	}
}
