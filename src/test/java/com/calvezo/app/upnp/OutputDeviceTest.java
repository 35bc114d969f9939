/*
 * Drives MainActivity under Robolectric with a StubRenderer that can join and leave the network,
 * and checks where a channel plays after it is sent to an output device. A channel is sent through
 * the channel list's "Play with" context item, which starts OutputDevicePicker. The helpers
 * rebuild that activity from the recorded intent, click a row and OK, then destroy it. Row 0 is
 * this device, and row 1 is the renderer when it is on. Playback runs asynchronously, so tests
 * wait on the advancing looper clock until the player or renderer reaches the expected state.
 * OutputDeviceController and Dlna's selected renderer are shared singletons, so switchOff resets
 * them after each test.
 */
package com.calvezo.app.upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.mediaplayer.MediaPlayerDlna;
import com.calvezo.app.widget.VideoViewExt;
import com.calvezo.renderer.StubRenderer;
import com.calvezo.upnp.controller.main.Dlna;

import org.fourthline.cling.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

public class OutputDeviceTest extends AppTestBase {

	/**
	 * JUnit builds a new test instance per test method, so each test gets its own renderer, which
	 * stays off until the test switches it on.
	 */
	private final StubRenderer tv = new StubRenderer("Living room TV");
	private MainActivity activity;
	private ExpandableListView list;
	private VideoViewExt player;

	@Before
	public void phone() throws Exception {
		// the display's frames come with the clock (the renderer's name blinks on the player for as long as it plays)
		ShadowChoreographer.setPaused(true);
		phoneInUse();
		activity = startMainActivity();
		list = (ExpandableListView) activity.findViewById(R.id.channels_list);
		// The player is taken once; later checks read its state as playback moves between this
		// device and the renderer.
		player = activity.getVideoHelper().getPlayer();
	}

	@After
	public void switchOff() {
		// The renderer is switched off, local playback stopped, and the controller's listener,
		// current device and connection cleared together with Dlna's selected renderer, so no
		// output choice carries over into the next test.
		tv.switchOff();
		player.stopPlayback();
		OutputDeviceController controller = OutputDeviceController.getInstance();
		controller.setOutputDeviceChangeListener(null);
		controller.setCurrentOutputDevice(null);
		controller.disconnect();
		Dlna.getUpnpServiceController().setSelectedRenderer(null);
	}

	@Test
	public void playWithTheRendererPlaysTheChannelOnIt() throws Exception {
		tv.switchOn();

		// Group 1, child 0 is a channel that may be shared; picker row 1 is the renderer.
		playOn(1, 0, 1);

		// The renderer's state is awaited first. The local player is then expected to report
		// playing as well, but marked remote.
		idleUntil(() -> tv.getTransportState() == TransportState.PLAYING);
		assertEquals(middleware.getBaseUrl() + "/stream/1/high.m3u8", tv.getUri());
		idleUntil(() -> player.isPlaying());
		assertTrue(player.isRemote());
	}

	@Test
	public void playWithAgainStopsTheRendererAndThisDevicePlaysOn() throws Exception {
		tv.switchOn();
		playOn(1, 0, 1);
		idleUntil(() -> player.isPlaying());

		ActivityController<OutputDevicePicker> picker = openPickerWithPlayWith(1, 0);
		// Just opening the picker for the same channel already stops the renderer, before any row
		// is chosen.
		assertEquals(TransportState.STOPPED, tv.getTransportState());

		// Row 0 is this device.
		choose(picker, 0);
		idleUntil(() -> player.isPlaying());
		assertFalse(player.isRemote());
		assertEquals(middleware.getBaseUrl() + "/stream/1/high.m3u8", player.getVideoURI().toString());
	}

	@Test
	public void failingRendererBringsTheConnectionLostDialog() throws Exception {
		// switchOn returns the renderer, so it can be made failing in the same step. The play
		// request is then expected to end in the connection-lost dialog while nothing plays here.
		tv.switchOn().setFailing(true);

		playOn(1, 0, 1);

		waitForConnectionLostDialog();
		assertFalse(player.isPlaying());
	}

	@Test
	public void rendererLeavingTheNetworkIsNoLongerTheOutputAndTheNextPlayReportsTheLostConnection() throws Exception {
		tv.switchOn();
		playOn(1, 0, 1);
		idleUntil(() -> tv.getTransportState() == TransportState.PLAYING);

		// Switching off takes the renderer off the network. The app must drop it as the selected
		// renderer and log its removal.
		tv.switchOff();

		assertNull(Dlna.getUpnpServiceController().getSelectedRenderer());
		assertTrue(ShadowLog.getLogsForTag(MediaPlayerDlna.class.getName()).stream().anyMatch(log -> log.msg.equals("Current renderer has been removed.")));
		// The next tap on a channel is expected to report the lost connection rather than play.
		tapChannel(list, 1, 0);
		waitForConnectionLostDialog();
	}

	@Test
	public void withoutRendererThePickerOffersOnlyThisDeviceAndTheChannelPlaysHere() throws Exception {
		ActivityController<OutputDevicePicker> picker = openPickerWithPlayWith(1, 0);
		// With the renderer off, the list holds only this device.
		assertEquals(1, deviceList(picker).getCount());

		choose(picker, 0);

		idleUntil(() -> player.isPlaying());
		assertFalse(player.isRemote());
		assertEquals(middleware.getBaseUrl() + "/stream/1/high.m3u8", player.getVideoURI().toString());
	}

	@Test
	public void channelNotAllowedOnOtherDevicesOffersOnlyThisDevice() throws Exception {
		tv.switchOn();

		// Child 1 of group 1 is a channel that may not be shared. The picker is expected to show
		// the hint and list only this device even though the renderer is on.
		ActivityController<OutputDevicePicker> picker = openPickerWithPlayWith(1, 1);

		TextView hint = (TextView) picker.get().findViewById(R.id.txtHint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(activity.getString(R.string.upnp_video_sharing_is_not_allowed), hint.getText().toString());
		assertEquals(1, deviceList(picker).getCount());
		// The picker is torn down without OK, so no device is chosen.
		picker.pause().stop().destroy();
	}

	@Test
	public void tappingAChannelNotAllowedOnTheRendererAsksToPlayItHere() throws Exception {
		tv.switchOn();
		playOn(1, 0, 1);
		idleUntil(() -> player.isPlaying());

		// With the renderer as output, tapping the channel that may not be shared is expected to
		// ask whether to play it here.
		tapChannel(list, 1, 1);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.upnp_video_sharing), shadowOf(dialog).getTitle().toString());
		// The positive button plays it locally. The expected URL carries the query string the
		// server gives this channel's streams.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> player.isPlaying() && !player.isRemote());
		assertEquals(middleware.getBaseUrl() + "/stream/2/high.m3u8?id=2&sm=t", player.getVideoURI().toString());
	}

	@Test
	public void aRecordingOnThisDevicePlaysOnTheRendererFromItsServerWhileAnotherConnectionWaits() throws Exception {
		// Writes three known bytes to a file under external storage, so that the renderer's fetch
		// can be checked byte for byte.
		File recording = new File(Environment.getExternalStorageDirectory(), "CalveZo/news.ts");
		recording.getParentFile().mkdirs();
		Files.write(recording.toPath(), new byte[] {71, 64, 17});
		tv.switchOn();
		playOn(1, 0, 1);
		idleUntil(() -> player.isPlaying());

		// A local file path is played while the renderer is the current output device.
		activity.playChannel(recording.getPath(), OutputDeviceController.getInstance().getCurrentOutputDevice());

		// The renderer is expected to receive a URL ending in /p- plus the file's path, served
		// from this device.
		idleUntil(() -> tv.getUri().endsWith("/p-" + recording.getPath()) && tv.getTransportState() == TransportState.PLAYING);
		URL url = new URL(tv.getUri());
		try (Socket waiting = new Socket(url.getHost(), url.getPort())) { // a connection that has not sent its request yet
			// The renderer's fetch must complete while the idle connection stays open. The 5
			// second read timeout makes a server that blocks on that connection fail the test
			// instead of hanging it.
			HttpURLConnection tvFetch = (HttpURLConnection) url.openConnection();
			tvFetch.setReadTimeout(5000);
			assertArrayEquals(new byte[] {71, 64, 17}, tvFetch.getInputStream().readAllBytes());
		}
	}

	/** Long-presses the channel, "Play with", and picks the device at the row of the picker. */
	private void playOn(int group, int child, int row) throws Exception {
		choose(openPickerWithPlayWith(group, child), row);
	}

	/**
	 * Opens the picker for the channel at group and child, as the Play with item of a long press
	 * would, and returns it already set up.
	 */
	private ActivityController<OutputDevicePicker> openPickerWithPlayWith(int group, int child) {
		// Group and child are packed into one long, the form ExpandableListContextMenuInfo
		// carries.
		final long packed = ExpandableListView.getPackedPositionForChild(group, child);
		// RoboMenuItem has no menu info of its own, so getMenuInfo is overridden to supply the
		// packed position. The view and id are left null and 0.
		activity.onContextItemSelected(new RoboMenuItem(R.id.menu_context_channels_play_with) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new ExpandableListView.ExpandableListContextMenuInfo(null, packed, 0);
			}
		});
		// Robolectric records the started activity but does not launch it. The picker is therefore
		// built from this intent, and setup() takes it through create, start and resume.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OutputDevicePicker.class.getName(), intent.getComponent().getClassName());
		ActivityController<OutputDevicePicker> picker = Robolectric.buildActivity(OutputDevicePicker.class, intent).setup();
		// Lets the picker's posted work and frames run before its rows are read.
		settle();
		return picker;
	}

	/** Picks the row and OK; the picker then finishes and hands the device over as it is destroyed. */
	private void choose(ActivityController<OutputDevicePicker> picker, int row) {
		ListView devices = deviceList(picker);
		// The row index is passed as both position and id, with no view.
		devices.performItemClick(null, row, row);
		picker.get().findViewById(R.id.btnOk).performClick();
		assertTrue(picker.get().isFinishing());
		// The lifecycle is driven by hand because the controller does not tear down a finishing
		// activity by itself.
		picker.pause().stop().destroy();
	}

	/** Waits for the app's dialog that tells the connection to the renderer is lost. */
	private void waitForConnectionLostDialog() throws Exception {
		final String lost = activity.getString(R.string.upnp_video_connection_lost);
		// Only the latest dialog is checked, and it is looked up again on each try because a newer
		// dialog can appear while waiting.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& lost.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** Lets the clock run a moment, frames included. */
	private static void settle() {
		// With the Choreographer paused in phone(), frames come only as idleFor moves the main
		// looper's clock forward, here by 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static ListView deviceList(ActivityController<OutputDevicePicker> picker) {
		// The device rows live in the view with the platform list id.
		return (ListView) picker.get().findViewById(android.R.id.list);
	}
}
