/*
 * Robolectric tests of the TV guide screen, recording from the guide and from the live player, and
 * watching a channel from earlier. phone() builds the main activity, fires the video surface's
 * created callbacks by hand and pins the default time zone to UTC so the day and hour labels come
 * out fixed; restore() puts the zone back and clears the user. Tests act as a user would, through
 * list rows, context menu items, the media controller and the MENU popup, and read results from
 * toasts, dialogs, started intents and the middleware's recording list. Time only moves when a
 * test idles the main looper for a duration, which is how play time, previews and recording slot
 * lengths are produced.
 */
package com.calvezo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Session;
import com.calvezo.app.api.model.TVGuideItem;
import com.calvezo.app.util.AsyncTaskManager.Command.LoginCommand;
import com.calvezo.app.widget.SeekTimebarView;
import com.calvezo.app.widget.VideoViewExt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.TimeZone;

/**
 * TV guide, recording a programme or the live stream, watching from earlier. The app's classes are instrumented so that
 * their System.currentTimeMillis() is the device clock the test advances (the app measures play time with it).
 */
@Config(instrumentedPackages = "com.calvezo.app")
public class TvGuideTest extends AppTestBase {

	/**
	 * The default zone before the test, put back in restore() because TimeZone.setDefault changes
	 * it for the whole JVM.
	 */
	private TimeZone mZone;
	/**
	 * Kept so a test can pause, stop and restart main around a visit to the guide.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity main;
	private ExpandableListView channels;

	@Before
	public void phone() throws Exception {
		phoneInUse();
		mZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mController.get();
		// No real surface is made here, so the holder's callbacks are fired by hand to give the
		// player one.
		surface(true);
		channels = (ExpandableListView) main.findViewById(R.id.channels_list);
		// The adapter is set once the channel list has loaded; until then group and child
		// positions mean nothing.
		idleUntil(() -> channels.getExpandableListAdapter() != null);
	}

	@After
	public void restore() {
		API.getInstance().setUser(null);
		TimeZone.setDefault(mZone);
	}

	@Test
	public void guideButtonShowsTheProgrammesByDayWithTheOneOnNowExpanded() throws Exception {
		// Builds the row for group 1, child 0 outside the list, enough to click its guide button;
		// openGuide(1) and the title confirm it is CalveZo News, channel 1.
		View channel = channels.getExpandableListAdapter().getChildView(1, 0, false, null, channels);
		channel.findViewById(R.id.channels_list_item_tvguide).performClick();
		TvGuideActivity guide = openGuide(1);
		ListView rows = (ListView) guide.findViewById(R.id.tvguide_list);

		assertEquals("TV guide: CalveZo News", ((TextView) guide.findViewById(R.id.widget_actionbar_title)).getText().toString());
		// Six rows: the Wednesday 31 separator, two programmes, the Thursday 1 separator and two
		// more; row 2 is the one on now.
		assertEquals(6, rows.getCount());
		assertEquals("Wednesday, 31", text(row(rows, 0), R.id.tvguide_separator_text));
		assertEquals("Thursday, 1", text(row(rows, 3), R.id.tvguide_separator_text));
		View onNow = row(rows, 2);
		assertEquals("News Hour", text(onNow, R.id.tvguide_title_text));
		assertEquals(View.VISIBLE, onNow.findViewById(R.id.tvguide_onnow_text).getVisibility());
		assertEquals("Duration: 01:00:00", text(onNow, R.id.tvguide_duration_text));
		// the device shows 12-hour times: the guide runs across midnight
		assertTrue(text(onNow, R.id.tvguide_time_text).matches("11:\\d\\d PM - 12:\\d\\d AM"));
		// Row 4 starts at midnight; its end shows as 12 or 1 AM depending on the minute the test
		// runs.
		assertTrue(text(row(rows, 4), R.id.tvguide_time_text).matches("12:\\d\\d AM - (12|1):\\d\\d AM"));
		assertEquals(View.GONE, row(rows, 1).findViewById(R.id.tvguide_record_button).getVisibility()); // finished
		assertEquals(View.GONE, row(rows, 4).findViewById(R.id.tvguide_record_button).getVisibility()); // no DVR

		// Expanding row 5 collapses the on-now row, so one row is open at a time.
		rows.performItemClick(row(rows, 5), 5, 5);

		assertTrue(item(rows, 5).isExpanded());
		assertFalse(item(rows, 2).isExpanded());
		assertEquals("Markets and money.", text(row(rows, 5), R.id.tvguide_description_text));
	}

	@Test
	public void playOnTheGuideReturnsToTheMainScreenWhichPlaysTheChannel() throws Exception {
		// The context menu route to the guide, for the packed position of group 1, child 0.
		main.onContextItemSelected(channelMenuItem(R.id.menu_context_channels_tvguide, 1, 0));
		// Main is paused, stopped and loses its surface as when the guide covers it; later the
		// result is delivered, main comes back and gets a surface again.
		mController.pause().stop();
		surface(false);
		TvGuideActivity guide = openGuide(1);

		row((ListView) guide.findViewById(R.id.tvguide_list), 2).findViewById(R.id.tvguide_play_button).performClick();

		assertTrue(guide.isFinishing());
		shadowOf(main).receiveResult(guide.getIntent(), shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		mController.restart().resume().windowFocusChanged(true);
		final VideoViewExt player = main.getVideoHelper().getPlayer();
		idleUntil(() -> player.getVisibility() == View.VISIBLE);
		surface(true);
		idleUntil(() -> player.isPlaying());
		// Play on the on-now row gives the live stream of channel 1 with no extra parameters.
		assertEquals(middleware.getBaseUrl() + "/stream/1/high.m3u8", player.getVideoURI().toString());
	}

	@Test
	public void guideKeyOpensTheSelectedChannelsGuide() throws Exception {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GUIDE));
		// With nothing playing the guide key only shows a toast.
		assertEquals(main.getString(R.string.videoplayer_not_ready), ShadowToast.getTextOfLatestToast());

		play(1, 1);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GUIDE));

		// Playing group 1, child 1 makes channel 2 the current one, so the key opens its guide.
		TvGuideActivity guide = openGuide(2);
		assertEquals("Documentary", item((ListView) guide.findViewById(R.id.tvguide_list), 3).getProgrammeName());
	}

	@Test
	public void channelWithoutGuideDataShowsTheEmptyGuideDialog() throws Exception {
		// The dialog shows that channel 4 has no guide data; its positive button finishes the
		// guide.
		main.showTvGuide(4, "Late Movies");
		TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		dialogSaying(R.string.api_error_tvguideempty_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void recordButtonAddsTheProgrammeToTheUsersRecordings() throws Exception {
		login("demo@example.com", "demo123");
		main.showTvGuide(1, "CalveZo News");
		ListView rows = (ListView) openGuide(1).findViewById(R.id.tvguide_list);
		// Row 5 is a programme still to come, Business Today, as the saved title shows.
		View record = row(rows, 5).findViewById(R.id.tvguide_record_button);

		record.performClick();

		// The button hides at once, before the middleware answers; the toast then confirms the
		// recording.
		assertEquals(View.GONE, row(rows, 5).findViewById(R.id.tvguide_record_button).getVisibility());
		idleUntil(() -> main.getString(R.string.recordings_recorded).equals(ShadowToast.getTextOfLatestToast()));
		JSONArray recordings = serverRecordings();
		assertEquals(1, recordings.length());
		assertEquals("Business Today", recordings.getJSONObject(0).getString("title"));
	}

	@Test
	public void recordingNeedsALoginAndSpaceLeft() throws Exception {
		main.showTvGuide(1, "CalveZo News");
		TvGuideActivity guide = openGuide(1);
		ListView rows = (ListView) guide.findViewById(R.id.tvguide_list);
		row(rows, 5).findViewById(R.id.tvguide_record_button).performClick();
		// Without a user the record button only shows a toast.
		assertEquals(guide.getString(R.string.recordings_reclogin), ShadowToast.getTextOfLatestToast());

		login("demo@example.com", "demo123");
		// A zero quota makes the next recording fail for lack of space.
		middleware.setDvrQuota(0);
		// Record from the context menu on the on-now row, the info carrying its position as a long
		// press would.
		RoboMenuItem rec = menuItem(R.id.menu_context_tvguide_rec, new AdapterView.AdapterContextMenuInfo(row(rows, 2), 2, 2));
		assertTrue(guide.onContextItemSelected(rec));

		dialogSaying(R.string.recordings_no_space).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the no-space dialog leads to the subscriptions screen.
		assertEquals(SubscriptionsActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordNowSavesTheLiveSlotWithTitleAndDescription() throws Exception {
		login("demo@example.com", "demo123");
		VideoViewExt player = play(1, 0);
		// The first tap marks the start, 30 seconds pass on the main looper, and the second tap
		// opens the save dialog.
		recordButton().performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		recordButton().performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.record_title), shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.recordings_save_title_text)).setText("Morning news");
		((EditText) dialog.findViewById(R.id.recordings_save_description_text)).setText("For later");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> main.getString(R.string.recordings_recorded).equals(ShadowToast.getTextOfLatestToast()));
		JSONObject recording = serverRecordings().getJSONObject(0);
		assertEquals("Morning news", recording.getString("title"));
		assertTrue(recording.getString("duration").matches("00:00:3[01]")); // 30 s, as the seconds tick
		// Recording does not stop the stream.
		assertTrue(player.isPlaying());
	}

	@Test
	public void recordNowNeedsALoginAndASlotLongEnoughAndNotPast() throws Exception {
		play(1, 1);
		recordButton().performClick();
		// Without a user the record button only shows a toast.
		assertEquals(main.getString(R.string.record_not_logged), ShadowToast.getTextOfLatestToast());

		login("demo@example.com", "demo123");
		// Five seconds between the two taps is too short a slot, so the small-slot dialog shows
		// and is dismissed with its negative button.
		recordButton().performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		recordButton().performClick();
		dialogSaying(R.string.record_error_small).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// recording from minute 1, then watching from earlier: the end comes before the start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		recordButton().performClick();
		seekBack();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		recordButton().performClick();
		// Waits for the past-slot message to be the latest dialog.
		dialogSaying(R.string.record_error_past);
	}

	@Test
	public void seekBackPlaysTheChannelFromTheChosenPoint() throws Exception {
		VideoViewExt player = play(1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

		seekBack();

		idleUntil(() -> player.isPlaying());
		String url = player.getVideoURI().toString();
		assertTrue(url, url.startsWith(middleware.getBaseUrl() + "/stream/2/high.m3u8?id=2&sm=t&offset="));
		// "&offset=" is eight characters long, so the number runs from just after it to the end of
		// the address.
		long offset = Long.parseLong(url.substring(url.indexOf("&offset=") + 8));
		assertTrue(url, offset >= 25 && offset <= 35); // the middle of the minute watched
	}

	@Test
	public void seekBackNeedsAChannelPlayingForAMinute() throws Exception {
		play(1, 1);
		// Fifty seconds of play is under the minute seeking needs, so the toast asks the user to
		// wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		menuAction(R.string.action_seek);
		assertEquals(main.getString(R.string.seek_please_wait), ShadowToast.getTextOfLatestToast());

		// Time spent paused is not counted: after 20 more seconds the toast changes from asking to
		// wait to the not-played message.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		menuAction(R.string.action_seek);
		assertEquals(main.getString(R.string.seek_not_played), ShadowToast.getTextOfLatestToast());
	}

	private TvGuideActivity openGuide(int channelId) throws Exception {
		// The guide must have been started for result with request code 1 and carry the channel
		// id; the wait then lasts until its list has an adapter, which comes once the guide data
		// loads.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
		assertEquals(channelId, intent.getIntExtra("channel_id", 0));
		TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class, intent).setup().get();
		final ListView rows = (ListView) guide.findViewById(R.id.tvguide_list);
		idleUntil(() -> rows.getAdapter() != null);
		return guide;
	}

	/** Waits for the dialog with that message (a progress dialog may show first). */
	private AlertDialog dialogSaying(int messageId) throws Exception {
		final String message = main.getString(messageId);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
			&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The row on screen, scrolled to as the user does. */
	private static View row(ListView rows, int position) {
		// setSelection scrolls the row into view; the list holds views only for visible rows, so
		// the child index is the position minus the first visible one.
		rows.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static TVGuideItem item(ListView rows, int position) {
		return (TVGuideItem) rows.getAdapter().getItem(position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private RoboMenuItem channelMenuItem(int id, int group, int child) {
		// Packs group and child the way ExpandableListView does for its context menu info; no
		// target view is given.
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		return menuItem(id, new ExpandableListView.ExpandableListContextMenuInfo(null, packed, 0));
	}

	private static RoboMenuItem menuItem(int id, final ContextMenu.ContextMenuInfo info) {
		// Overrides getMenuInfo so the item carries the position the test chose.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	private void login(String email, String password) {
		// Runs the login command directly on the test thread; a null result fails the test.
		assertNotNull(new LoginCommand(email, password).run());
	}

	private VideoViewExt play(int group, int child) throws Exception {
		tapChannel(channels, group, child);
		final VideoViewExt player = main.getVideoHelper().getPlayer();
		idleUntil(() -> player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the stream starts, the loading view goes
		return player;
	}

	/** The media controller's record button: a tap on the video shows the controller when it is hidden. */
	private View recordButton() {
		// The controller sits in its own window, so it is searched for across every root; after a
		// tap, half a second lets it appear.
		View button = controllerView(R.id.widget_mediacontroller_record_button);
		if (button == null) {
			tap(main.getVideoHelper().getPlayer(), 10, 10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			button = controllerView(R.id.widget_mediacontroller_record_button);
		}
		return button;
	}

	private static void tap(View view, int x, int y) {
		// Down and up at the same point 50 ms apart, so the view reads them as one tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static View controllerView(int id) {
		// Checks each window root the global window manager knows; the first match wins, and null
		// means the view is in no window.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View view = windows.getRootView(name).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** MENU, then the action's item in the action bar's menu. */
	private void menuAction(int titleId) {
		// MENU opens the popup; the loop clicks every item whose title matches, not only the
		// first.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.ab_popup_container);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (text(items.getChildAt(i), R.id.widget_quickpopupmenu_btn_title).equals(main.getString(titleId))) {
				items.getChildAt(i).performClick();
			}
		}
		// Runs what the click posted before the caller looks for its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Watch from earlier: the user taps the middle of the time bar and confirms. */
	private void seekBack() {
		menuAction(R.string.action_seek);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekTimebarView bar = (SeekTimebarView) dialog.findViewById(R.id.dialog_channel_seek_timebar);
		tap(bar, bar.getWidth() / 2, bar.getHeight() / 2);
		// Confirming starts the stream from the chosen point; idling lets that happen before the
		// caller checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's recordings as the middleware lists them. */
	private static JSONArray serverRecordings() throws Exception {
		// Asks the middleware directly with the session key, so the check does not rest on the
		// app's own listing.
		try (InputStream in = new URL(middleware.getBaseUrl() + "/api/dvr/list?session_key=" + Session.getSession()).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("recordings");
		}
	}

	private void surface(boolean created) {
		// Calls every callback on the fake holder with created or destroyed, as the system would
		// when the surface comes and goes.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) main.findViewById(R.id.videoplayer_videoview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}
}
