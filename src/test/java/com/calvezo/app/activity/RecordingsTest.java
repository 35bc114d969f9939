/*
 * Robolectric tests of the recordings screen reached from the main screen. A user is logged in,
 * programmes of channel 1 are added to the DVR through the API, and the DVR key opens
 * RecordingsActivity for a result. The tests read rows and tap them, download through the platform
 * DownloadManager shadow, remove recordings with each deletion option, and check the server's HTTP
 * status. completeDownloads plays the download manager's part, fetching the files and broadcasting
 * completion. The static fields hold the open screen; openRecordings must run before item, row,
 * downloadButton, refresh or remove, and leaveRecordings resets everything after each test.
 * RecordingsBlackBerryTest uses the same fields and helpers.
 */
package com.calvezo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Dvr;
import com.calvezo.app.localrecordings.DvrDatabaseHelper;
import com.calvezo.app.service.filedownloader.DownloadHelper;
import com.calvezo.app.service.filedownloader.DownloadScheduler;
import com.calvezo.app.util.AsyncTaskManager.Command.LoginCommand;
import com.calvezo.app.widget.VideoViewExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

public class RecordingsTest extends AppTestBase {

	/** The phone's storage card: one directory for the run, as the app fixes its database paths on first use. */
	static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "calvezo-storage-" + ProcessHandle.current().pid());

	/**
	 * Set by openRecordings and read by the helpers, which is why they are static and shared with
	 * the other recordings test class.
	 */
	static MainActivity main;
	static ActivityController<RecordingsActivity> controller;
	static RecordingsActivity recordings;
	static ListView list;
	/**
	 * Keeps the intent the main screen started for a result, so the result can later be handed
	 * back against it.
	 */
	static ShadowActivity.IntentForResult started;

	@Before
	public void phone() {
		phoneWithACard();
	}

	@After
	public void leave() {
		leaveRecordings();
	}

	static void phoneWithACard() {
		phoneInUse();
		// Every test's card is the same STORAGE directory.
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
	}

	static void leaveRecordings() {
		// Pausing the screen releases it before its stores on the card are closed below.
		if (controller != null) {
			controller.pause();
			controller = null;
		}
		API.getInstance().setUser(null);
		// the app's stores on the card are closed and forgotten as the card goes away
		if (DownloadScheduler.getInstance() != null) {
			DownloadScheduler.getInstance().close();
			DvrDatabaseHelper.getInstance(null).close();
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadHelper.getInstance();
		DownloadScheduler.getInstance();
		DvrDatabaseHelper.getInstance(null);
		// The directory is deleted last, after the stores have been closed.
		delete(STORAGE);
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which skips the loop.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			// Children go first, because File.delete does not remove a directory that still has
			// entries.
			delete(children[i]);
		}
		file.delete();
	}

	/** Logs in as the demo user, records the programmes of channel 1 through the API and opens the recordings with the DVR key. */
	static void openRecordings(String... programmes) throws Exception {
		main = startMainActivity();
		// run() is called directly, so the login finishes on the test thread before the programmes
		// are added.
		new LoginCommand("demo@example.com", "demo123").run();
		for (String programme : programmes) {
			// Adds each programme of channel 1; with "1001" and "1002" the list shows two
			// recordings.
			API.getInstance().addToDvr(1, programme, 0);
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DVR));
		started = shadowOf(main).getNextStartedActivityForResult();
		// The screen must be started for a result with the recordings request code, which
		// playOnMainScreen relies on.
		assertEquals(MainActivity.ACTIVITY_REQUEST_RECORDINGS, started.requestCode);
		controller = Robolectric.buildActivity(RecordingsActivity.class, started.intent).setup();
		recordings = controller.get();
		list = (ListView) recordings.findViewById(R.id.recordings_list);
		// The adapter is set only once the recordings have loaded.
		idleUntil(() -> list.getAdapter() != null);
	}

	static Dvr item(int position) {
		return (Dvr) list.getAdapter().getItem(position);
	}

	static View row(int position) {
		// Measures and lays out the list at 480 by 800, so the list creates the row views that
		// getChildAt returns.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The position is made relative to the first visible row; a row outside the laid-out range
		// gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static ImageButton downloadButton(int position) {
		return (ImageButton) row(position).findViewById(R.id.recordings_list_item_download);
	}

	static int drawableOf(ImageButton button) {
		// Returns the resource id the button's drawable was created from, so the tests can compare
		// it with R.drawable ids.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idles the main looper so the click's result is in place before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row's download button, goes on through the one-time notices and waits for the button to show the state. */
	static void startDownload(int notices) throws Exception {
		downloadButton(0).performClick();
		for (int i = 0; i < notices; i++) {
			clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		// The button stays hidden until its state has been worked out; visible means it is
		// settled.
		idleUntil(() -> downloadButton(0).getVisibility() == View.VISIBLE);
	}

	/** The phone's DownloadManager does its part: fetches the file to the destination, marks it successful and says so. */
	static void completeDownloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Visits ids from 0 up to the request count, which assumes the shadow gave out ids from 0
		// in order.
		for (long id = 0; id < manager.getRequestCount(); id++) {
			DownloadManager.Request request = manager.getRequest(id);
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				// Files.copy throws if the destination already exists, so each request is
				// completed only once.
				Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath());
			}
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			// The completion broadcast carries the id, the same way the platform sends it.
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		// The button being disabled is how a finished download shows in the row.
		idleUntil(() -> !downloadButton(0).isEnabled());
	}

	static int serverStatusOf(Dvr dvr) throws Exception {
		// Returns the HTTP status of the recording's stream: 404 once the server has removed it,
		// 200 while it is still kept.
		return ((HttpURLConnection) new URL(dvr.getStreamUrl()).openConnection()).getResponseCode();
	}

	static void refresh() throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		// Finds the action bar's refresh control by its content description and clicks the first
		// match.
		recordings.findViewById(R.id.actionbar).findViewsWithText(found, recordings.getString(R.string.recordings_refresh), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		final Object before = list.getAdapter();
		found.get(0).performClick();
		// Waits for a different adapter object, since refreshing sets a new adapter instead of
		// updating the old one.
		idleUntil(() -> list.getAdapter() != before);
	}

	/** Removes the recording of the first row from its context menu, with the given deletion option when it asks. */
	private void remove(int option) {
		// A long press opens the context menu dialog; its items are matched by text, and the
		// remove entry is clicked.
		row(0).performLongClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().equals(recordings.getString(R.string.context_recordings_remove))) {
				menu.performItemClick(null, i, i);
			}
		}
		// A recording that is both downloaded and on the server gets a list of options: 0 removes
		// from both, 1 from the server only, 2 from the device only. A recording only on the
		// server gets a plain confirmation with no list, so no option is clicked.
		ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
		if (options != null) {
			options.performItemClick(null, option, option);
		}
	}

	@Test
	public void listsTheRecordingsNewestFirstWithTheirStatus() throws Exception {
		openRecordings("1001", "1002");

		// Programme 1002 is listed first as News Hour, still recording, and 1001 second as Early
		// Headlines, recorded.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("News Hour", item(0).getTitle());
		assertEquals("RECORDING", ((TextView) row(0).findViewById(R.id.recordings_list_item_status)).getText().toString());
		assertEquals("Early Headlines", ((TextView) row(1).findViewById(R.id.recordings_list_item_program)).getText().toString());
		assertEquals("RECORDED", ((TextView) row(1).findViewById(R.id.recordings_list_item_status)).getText().toString());
	}

	@Test
	public void noRecordingsShowTheEmptyHolderAndRefreshLoadsNewOnes() throws Exception {
		openRecordings();
		// With no programmes, the empty holder is shown.
		assertEquals(View.VISIBLE, recordings.findViewById(R.id.recordings_list_emptyholder).getVisibility());

		API.getInstance().addToDvr(1, "1001", 0);
		// The new recording only appears after the refresh.
		refresh();

		assertEquals(View.GONE, recordings.findViewById(R.id.recordings_list_emptyholder).getVisibility());
		assertEquals("Early Headlines", item(0).getTitle());
	}

	@Test
	public void recordingsNeedALoginWithRecording() throws Exception {
		main = startMainActivity();
		// This user is logged in but has no recording rights.
		new LoginCommand("nodvr@example.com", "nodvr123").run();

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DVR));

		// The DVR key starts nothing and only shows a toast.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(main.getString(R.string.recordings_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingARecordedOnePlaysItsStreamOnTheMainScreen() throws Exception {
		openRecordings("1001", "1002");
		// Pauses the main screen, as if it were waiting in the background behind the recordings
		// screen.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);

		// Row 0 is still being recorded, so tapping it only shows a toast and leaves the screen
		// open.
		list.performItemClick(row(0), 0, 0);
		assertEquals(recordings.getString(R.string.recordings_notrecorded), ShadowToast.getTextOfLatestToast());
		assertFalse(recordings.isFinishing());
		final VideoViewExt player = playOnMainScreen(1);

		assertTrue(recordings.isFinishing());
		idleUntil(() -> player.isPlaying());
		// The main screen plays the recorded item's stream URL exactly.
		assertEquals(item(1).getStreamUrl(), player.getVideoURI().toString());
	}

	/** Taps a recording's row while the main screen waits in the background, which gets the result and plays it. */
	private VideoViewExt playOnMainScreen(int position) {
		list.performItemClick(row(position), position, position);
		// Hands the result back by hand: the recordings screen's code and data, matched to the
		// intent it was started with.
		shadowOf(main).receiveResult(started.intent, shadowOf(recordings).getResultCode(), shadowOf(recordings).getResultIntent());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		// The player is read only after the main screen is resumed and has focus.
		main.onWindowFocusChanged(true);
		return main.getVideoHelper().getPlayer();
	}

	@Test
	public void aRowReusedForAnotherRecordingBeforeItsButtonIsDecoratedShowsTheOtherRecordingsButton() throws Exception {
		openRecordings("1001", "1002");

		// the list hands the row of the recording still being made to the recorded one while the first decoration is on its way
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		final ImageButton button = (ImageButton) reused.findViewById(R.id.recordings_list_item_download);
		// The tag is checked for null before the asserts, so they see the finished decoration
		// rather than the one still pending for row 0.
		idleUntil(() -> button.getTag() == null);

		assertEquals(View.VISIBLE, button.getVisibility());
		// The recorded row shows the plain download drawable, not anything left over from the row
		// still being recorded.
		assertEquals(R.drawable.recordings_list_item_download_btn, drawableOf(button));
	}

	@Test
	public void aRecordingBackFromTheBackgroundKeepsItsPlaceOverSkipPauseAndPlay() throws Exception {
		openRecordings("1001", "1002");
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		final VideoViewExt player = playOnMainScreen(1);
		// Waits until playback is more than one second in.
		idleUntil(() -> player.getCurrentPosition() > 1000);
		recreateSurface(player); // it goes on from where it stood
		idleUntil(() -> player.getCurrentPosition() > 1000);

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)); // 5 minutes on
		shadowOf(Looper.getMainLooper()).idle();
		// The first play/pause press pauses, and the second resumes.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		assertFalse(player.isPlaying());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		// After the pause and resume, the position is still at or past 300000 ms, so the skip was
		// kept.
		assertTrue(player.getCurrentPosition() >= 5 * 60 * 1000);
	}

	@Test
	public void aRecordingOnlyOnTheServerIsRemovedThereAfterConfirmation() throws Exception {
		openRecordings("1001");
		Dvr dvr = item(0);

		// The recording exists only on the server, so no options list appears, just the
		// confirmation message checked below.
		remove(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(recordings.getString(R.string.recordings_confirm_recording_removal), shadowOf(dialog).getMessage().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		// The row disappears as soon as the removal is confirmed, while the server's 404 is waited
		// for because the removal there is asynchronous.
		assertEquals(0, list.getAdapter().getCount());
		idleUntil(() -> serverStatusOf(dvr) == 404);
	}

	@Test
	public void downloadThroughTheDownloadManagerMarksTheRecordingDownloadedAndPlaysIt() throws Exception {
		openRecordings("1001");

		// The download manager path shows a single notice.
		startDownload(1);
		completeDownloads();

		assertEquals(R.drawable.recordings_list_item_dowload_completed, drawableOf(downloadButton(0)));
		assertTrue(new File(item(0).getDownloadFilePath()).length() > 0);
		assertTrue(item(0).getDownloadFilePath().endsWith(".ts")); // named with the extension of the recording's link
		downloadButton(0).performClick(); // disabled, but a tap that reaches it is told
		assertEquals(recordings.getString(R.string.recordings_download_already_exists), ShadowToast.getTextOfLatestToast());

		list.performItemClick(row(0), 0, 0); // and it plays from the file
		// A downloaded recording returns its file path under the playDvr extra instead of the
		// stream URL.
		assertEquals(item(0).getDownloadFilePath(), shadowOf(recordings).getResultIntent().getStringExtra("playDvr"));
	}

	@Test
	public void withoutAStorageCardNothingIsDownloaded() throws Exception {
		// The card is removed before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openRecordings("1001");

		startDownload(1);

		assertEquals(recordings.getString(R.string.recordings_cannot_download_no_external_storage), ShadowToast.getTextOfLatestToast());
		// No request reaches the download manager.
		assertEquals(0, shadowOf((DownloadManager) recordings.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	/** Downloads the recording, then removes it with the given deletion option. */
	private Dvr downloadAndRemove(int option) throws Exception {
		openRecordings("1001");
		Dvr dvr = item(0);
		startDownload(1);
		completeDownloads();
		remove(option);
		// Confirms the removal, whichever option was chosen.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		return dvr;
	}

	private static boolean keptOnTheDevice(Dvr dvr) {
		// True if the file still exists or the local DVR database lists any recording at all for
		// the current user, not only this one.
		return new File(dvr.getDownloadFilePath()).exists() || !DvrDatabaseHelper.getInstance(null).getDvrList(API.getInstance().getUser(), null).isEmpty();
	}

	@Test
	public void removingFromServerAndDeviceRemovesBoth() throws Exception {
		// Option 0 removes both the server's copy and the device's copy.
		final Dvr dvr = downloadAndRemove(0);

		assertEquals(0, list.getAdapter().getCount());
		assertFalse(keptOnTheDevice(dvr));
		idleUntil(() -> serverStatusOf(dvr) == 404);
	}

	@Test
	public void removingFromTheServerOnlyKeepsTheDownloadListed() throws Exception {
		// Option 1 removes only the server's copy; the 404 is awaited before refreshing.
		final Dvr dvr = downloadAndRemove(1);
		idleUntil(() -> serverStatusOf(dvr) == 404);

		refresh();

		assertEquals(1, list.getAdapter().getCount());
		// After the refresh, the only row left is the local copy, still marked as downloaded.
		assertTrue(item(0).isLocal());
		assertEquals("Early Headlines", item(0).getTitle());
		assertTrue(item(0).getDownloadInfo().isDownloaded());
	}

	@Test
	public void removingFromTheDeviceOnlyKeepsTheServersRecording() throws Exception {
		// Option 2 removes only the device's copy.
		Dvr dvr = downloadAndRemove(2);

		assertFalse(keptOnTheDevice(dvr));
		assertEquals(200, serverStatusOf(dvr));
		// The server's copy stays at 200, and its button is enabled again with the plain download
		// drawable.
		idleUntil(() -> downloadButton(0).isEnabled());
		assertEquals(R.drawable.recordings_list_item_download_btn, drawableOf(downloadButton(0)));
	}
}
