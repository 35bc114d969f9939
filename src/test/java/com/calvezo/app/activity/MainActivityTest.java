/*
 * Checks MainActivity against what the middleware serves: the channel groups, DFP banners set in
 * the init data, playback after a tap, the loading screen's version, the init error with retry,
 * and IMA pre-roll ads. Each test either seeds the init data with putInit or stops the middleware,
 * then builds the activity and polls with idleUntil for results that arrive asynchronously.
 */
package com.calvezo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.R;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.Group;
import com.calvezo.app.widget.VideoViewExt;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

	private MainActivity activity;
	private ExpandableListView list;

	@Before
	public void phone() {
		phoneInUse();
	}

	/**
	 * start must follow any putInit, since the activity reads the init data while it starts.
	 */
	private void start() throws Exception {
		activity = startMainActivity();
		list = (ExpandableListView) activity.findViewById(R.id.channels_list);
	}

	@Test
	public void showsTheMiddlewaresGroupsAndChannels() throws Exception {
		start();

		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Four groups: group 2 is Movies, with Cinema One first, and group 3's second child is the
		// on-demand entry.
		assertEquals(4, adapter.getGroupCount());
		assertEquals("Featured", ((Group) adapter.getGroup(0)).getTitle());
		assertEquals("Movies", ((Group) adapter.getGroup(2)).getTitle());
		assertEquals("Cinema One", ((Channel) adapter.getChild(2, 0)).getTitle());
		assertEquals("CalveZo On Demand", ((Channel) adapter.getChild(3, 1)).getTitle());
	}

	@Test
	public void dfpBannersFromInitAreShownWithTheirIdAndSize() throws Exception {
		JSONObject banners = new JSONObject()
			.put("header", new JSONObject().put("id", "/6499/calvezo/header").put("width", 320).put("height", 50).put("enabled", true))
			.put("footer", new JSONObject().put("id", "/6499/calvezo/footer").put("width", 320).put("height", 50).put("enabled", false))
			.put("channels-top", new JSONObject().put("id", "").put("width", 300).put("height", 250));
		middleware.putInit("dfp-banners", banners);
		start();

		// The header ad view sits two levels down: the holder, a wrapper, then the PublisherAdView
		// with the configured unit id and size.
		PublisherAdView header = (PublisherAdView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.banner_header_holder)).getChildAt(0)).getChildAt(0);
		assertEquals("/6499/calvezo/header", header.getAdUnitId());
		assertEquals(new AdSize(320, 50), header.getAdSize());
		// footer is configured with enabled false, and channels-top with an empty id and no
		// enabled key; both holders stay empty.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_footer_holder)).getChildCount());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_channels_top_holder)).getChildCount());
	}

	@Test
	public void tappingAChannelPlaysItsStream() throws Exception {
		start();

		tapChannel(list, 1, 0);

		final VideoViewExt player = activity.getVideoHelper().getPlayer();
		idleUntil(() -> player.isPlaying());
		// Group 1, child 0 plays stream 1 in high quality under the middleware's base URL.
		assertEquals(middleware.getBaseUrl() + "/stream/1/high.m3u8", player.getVideoURI().toString());
	}

	@Test
	public void loadingScreenShowsTheVersion() throws Exception {
		// Built without startMainActivity, so the assertion reads the loading screen right after
		// setup.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		TextView version = (TextView) activity.findViewById(R.id.activity_main_loading_version);
		assertEquals("Version 1.0", version.getText().toString());
	}

	@Test
	public void middlewareDownShowsTheInitErrorAndRetryLoadsTheList() throws Exception {
		// The port is kept so the middleware can come back on the address the app already uses.
		int port = middleware.getPort();
		middleware.stop();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ExpandableListView) activity.findViewById(R.id.channels_list);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.api_error_init_title), shadowOf(dialog).getTitle().toString());

		startMiddleware(port);
		// The positive button retries, and the list adapter appears once init succeeds against the
		// restarted middleware.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		idleUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void preRollAdConfiguredByTheMiddlewareEndsWithTheChannelPlaying() throws Exception {
		// With google-ima init data the tap goes through the ads helper, which keeps channel 1,
		// and the channel's stream plays afterwards.
		middleware.putInit("google-ima", new JSONObject("{\"vastUrl\":\"http://127.0.0.1/vast.xml\"}"));
		start();

		tapChannel(list, 1, 0);

		final VideoViewExt player = activity.getVideoHelper().getPlayer();
		idleUntil(() -> player.isPlaying());
		assertEquals(1, activity.getVideoHelper().getAdsHelper().getChannel());
		assertTrue(player.getVideoURI().toString().endsWith("/stream/1/high.m3u8"));
	}

	@Test
	public void preRollAdRequestTellsTheAdServerAGuestIsWatching() throws Exception {
		// The custom_vars value {guest} is filled in by the app. The logged ad tag carries it
		// URL-encoded in cust_params as guest%3D followed by the value, which is true for a
		// visitor who is not logged in.
		middleware.putInit("google-ima", new JSONObject().put("vastUrl", middleware.getBaseUrl() + "/vast.xml")
			.put("custom_vars", new JSONObject().put("guest", "{guest}")));
		start();

		tapChannel(list, 1, 0);

		// the app logs the ad tag URL it hands to IMA
		String request = "Requesting ads by url: " + middleware.getBaseUrl() + "/vast.xml&cust_params=guest%3D";
		// Waiting for any request line first and then checking the exact one makes a value other
		// than true fail at once instead of timing out.
		idleUntil(() -> ShadowLog.getLogsForTag("debug").stream().anyMatch(log -> log.msg.startsWith(request)));
		assertTrue(ShadowLog.getLogsForTag("debug").stream().anyMatch(log -> log.msg.equals(request + "true")));
	}
}
