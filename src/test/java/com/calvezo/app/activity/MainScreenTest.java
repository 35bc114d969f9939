/*
 * Exercises MainActivity beyond the list: action bar search, share and about, the media
 * controller's quality, fullscreen and volume controls, playback errors with broken-channel
 * reports, the pre-roll skip button, web and VOD channels, and hardware keys. start caches the
 * activity, list and player; play taps a channel and waits for the picture; controller and
 * showControls reach the MediaController held in a private field of VideoViewExt. The quality
 * setting lives in the API singleton, so it is saved before each test and restored after it.
 */
package com.calvezo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.widget.ActionBar;
import com.calvezo.app.widget.MediaController.MediaController;
import com.calvezo.app.widget.SkipButton;
import com.calvezo.app.widget.VideoViewExt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** The main screen's actions, player controls, web/VOD channels and keys (issue 13). */
public class MainScreenTest extends AppTestBase {

	private MainActivity activity;
	private ExpandableListView list;
	private VideoViewExt player;
	/**
	 * Quality at test start; qualitySwitchPlaysTheOtherStream changes it, and restoreQuality puts
	 * it back for later tests.
	 */
	private boolean highQuality;

	@Before
	public void phone() throws Exception {
		phoneInUse();
		highQuality = API.getInstance().getSetting().isCurrentQualityHigh();
	}

	@After
	public void restoreQuality() {
		API.getInstance().getSetting().setCurrentQuality(highQuality);
	}

	private void start() throws Exception {
		activity = startMainActivity();
		list = (ExpandableListView) activity.findViewById(R.id.channels_list);
		player = activity.getVideoHelper().getPlayer();
	}

	/** Taps the channel and waits until its picture runs (the loading sign gone). */
	private void play(int group, int child) throws Exception {
		tapChannel(list, group, child);
		final MediaController controller = controller();
		// Playing alone is not enough: the controller's loading sign must also be gone before the
		// controls are touched.
		idleUntil(() -> player.isPlaying() && !controller.isShowingLoading());
	}

	private View actionButton(ActionBar.AbstractAction action) {
		// Action views are tagged with their action object; null means the action has no button in
		// the bar.
		return activity.getActionBarHelper().findViewWithTag(action);
	}

	private boolean key(int keyCode) {
		// Only the down event is sent; the return value tells whether the activity handled it.
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/**
	 * Sums the children of all groups; the unfiltered list holds 8 channels.
	 */
	private int channelCount() {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int count = 0;
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			count += adapter.getChildrenCount(g);
		}
		return count;
	}

	/** The player's controls live in their own window: reach them through the player. */
	private MediaController controller() throws Exception {
		// Read by reflection from VideoViewExt's private mMediaController, so renaming that field
		// breaks every test that uses the controls.
		Field field = VideoViewExt.class.getDeclaredField("mMediaController");
		field.setAccessible(true);
		return (MediaController) field.get(player);
	}

	/** A single tap on the video, as the user shows the controls. */
	private MediaController showControls() throws Exception {
		long now = SystemClock.uptimeMillis();
		// Down and up at (10,10), 50 ms apart, make a tap rather than a long press.
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		final MediaController controller = controller();
		idleUntil(() -> controller.isShowing());
		return controller;
	}

	@Test
	public void searchFiltersTheChannelsByTagsAndClearingRestoresThemAndCloses() throws Exception {
		start();
		View searchButton = actionButton(activity.mSearchAction);
		searchButton.performClick();
		final EditText input = (EditText) activity.findViewById(R.id.widget_searchbox_input);
		// The search button hides while the box is open.
		assertEquals(View.GONE, searchButton.getVisibility());

		// movies matches 3 channels, all in the first group; group 1 stays in the adapter with no
		// children.
		input.setText("movies");
		idleUntil(() -> channelCount() == 3);
		assertEquals("Cinema One", ((Channel) list.getExpandableListAdapter().getChild(0, 0)).getTitle());
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));

		// zzz matches nothing, so the empty holder showing channel_list_empty replaces the list.
		input.setText("zzz");
		final View empty = activity.findViewById(R.id.channels_list_emptyholder);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.channel_list_empty), ((TextView) empty).getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		View clear = activity.findViewById(R.id.widget_searchbox_clear);
		// The first clear empties the text and restores all 8 channels. A second clear on the
		// empty text closes the box and brings the search button back.
		clear.performClick();
		idleUntil(() -> channelCount() == 8 && list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.getVisibility());
		clear.performClick();
		assertNull(activity.findViewById(R.id.widget_searchbox_input));
		assertEquals(View.VISIBLE, searchButton.getVisibility());
	}

	@Test
	public void searchKeyTogglesTheSearchBoxAndDelOnEmptyTextClosesIt() throws Exception {
		start();
		// SEARCH opens the box, and a second SEARCH closes it and removes the input view.
		key(KeyEvent.KEYCODE_SEARCH);
		assertTrue(activity.mSearchAction.isOpened());
		key(KeyEvent.KEYCODE_SEARCH);
		assertFalse(activity.mSearchAction.isOpened());
		assertNull(activity.findViewById(R.id.widget_searchbox_input));

		key(KeyEvent.KEYCODE_SEARCH);
		// DEL in an empty input closes the box as well.
		activity.findViewById(R.id.widget_searchbox_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertFalse(activity.mSearchAction.isOpened());
	}

	@Test
	public void shareSendsTheCaptionAndLinkThroughAChooser() throws Exception {
		// Sharing is switched on through the init data, and the resolve info added below gives the
		// package manager an app that accepts text/plain.
		middleware.putInit("sharing_settings", new JSONObject("{\"enabled\":true,\"caption\":\"CalveZo TV\",\"description\":\"Live TV\",\"link\":\"http://www.example.com/calvezo\"}"));
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo facebook = new ResolveInfo(); // the device's part: a Facebook app takes text/plain
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, facebook);
		start();

		actionButton(activity.mShareAction).performClick();

		// The share action starts a chooser wrapping a SEND intent aimed at that package, with the
		// caption as subject and the link as text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, target.getAction());
		assertEquals("com.facebook.katana", target.getPackage());
		assertEquals("CalveZo TV", target.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.example.com/calvezo", target.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareDisabledByTheMiddlewareIsHiddenAndShowsFeatureDisabled() throws Exception {
		start();
		// Without sharing_settings in the init data the action has no button; calling it directly
		// shows the feature_disabeld toast and starts nothing.
		assertNull(actionButton(activity.mShareAction));

		activity.mShareAction.performAction(null);

		assertEquals(activity.getString(R.string.feature_disabeld), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aboutActionAndTitleOpenAboutWhichShowsTheVersionAndLinksTheHomePage() throws Exception {
		start();
		// The about action and a tap on the title both start AboutActivity.
		actionButton(activity.mAboutAction).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		activity.findViewById(R.id.widget_actionbar_title).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Built from the recorded intent, AboutActivity shows the version, and its home-page link
		// starts an ACTION_VIEW for app_home_url.
		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version 1.0", ((TextView) aboutActivity.findViewById(R.id.about_version_text)).getText().toString());
		aboutActivity.findViewById(R.id.about_homepage_link).performClick();
		Intent browser = shadowOf(aboutActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(aboutActivity.getString(R.string.app_home_url), browser.getDataString());
	}

	@Test
	public void qualitySwitchPlaysTheOtherStream() throws Exception {
		start();
		play(1, 0);
		assertTrue(player.getVideoURI().toString().endsWith("/stream/1/high.m3u8"));

		// The low button switches to stream 1's low URL and stores low quality in the settings;
		// the high button then switches back.
		showControls().findViewById(R.id.widget_mediacontroller_stream_low).performClick();

		final MediaController controller = controller();
		// The loading sign must be gone before showControls taps the player again.
		idleUntil(() -> player.isPlaying() && player.getVideoURI().toString().endsWith("/stream/1/low.m3u8") && !controller.isShowingLoading());
		assertTrue(API.getInstance().getSetting().isCurrentQualityLow());
		showControls().findViewById(R.id.widget_mediacontroller_stream_high).performClick();
		idleUntil(() -> player.isPlaying() && player.getVideoURI().toString().endsWith("/stream/1/high.m3u8"));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void fullscreenButtonAndBackSwitchTheBigScreensPlayer() throws Exception {
		start();
		play(1, 0);
		assertEquals(2, activity.getVideoHelper().getState());

		showControls().findViewById(R.id.widget_mediacontroller_fullscreen_button).performClick();

		assertEquals(3, activity.getVideoHelper().getState());
		assertEquals(View.GONE, activity.findViewById(R.id.channels_list_layout).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the controls fade out
		assertFalse(controller().isShowing());
		// BACK in state 3 returns this layout to state 2 with the list shown, and playback goes
		// on.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, activity.getVideoHelper().getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.channels_list_layout).getVisibility());
		assertTrue(player.isPlaying());
	}

	@Test
	public void backInFullscreenReturnsToTheListOnAPhone() throws Exception {
		start();
		play(1, 0);
		// On a phone, playing goes straight to state 3; BACK from there leads to state 1 with the
		// list and action bar shown and playback stopped.
		assertEquals(3, activity.getVideoHelper().getState());

		key(KeyEvent.KEYCODE_BACK);

		assertEquals(1, activity.getVideoHelper().getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.channels_list_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.actionbar_holder).getVisibility());
		assertFalse(player.isPlaying());
	}

	@Test
	public void volumeBarSetsTheVolume() throws Exception {
		start();
		play(1, 0);
		View volume = showControls().findViewById(R.id.widget_mediacontroller_volumebar);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		long now = SystemClock.uptimeMillis();
		// Worked case: y lies 20% of the way down the bar's area inside its padding, and the bar
		// counts from the bottom, so the volume is 80% of max rounded down; for a max of 15 that
		// is 80 * 15 / 100 = 12.
		float y = volume.getPaddingTop() + (volume.getHeight() - volume.getPaddingTop() - volume.getPaddingBottom()) * 0.2f;
		volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));

		assertEquals(80 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void playbackErrorOffersTheBrokenChannelReport() throws Exception {
		// Every source gets 60 s of media, a 10 ms preparation delay and a server-died error 500
		// ms into playback.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 10);
			info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
			return info;
		});
		start();
		tapChannel(list, 1, 0);
		final String title = activity.getString(R.string.widget_videoview_error_title);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();

		// The neutral button sends the broken-channel report; the middleware then holds one report
		// with channel id 1, quality high and the stream's URL.
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		idleUntil(() -> activity.getString(R.string.videoplayer_broken_channel_reported).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, middleware.getBrokenReports().size());
		Map<String, String> report = middleware.getBrokenReports().get(0);
		assertEquals("1", report.get("channel_id"));
		assertEquals("high", report.get("quality"));
		assertEquals(middleware.getBaseUrl() + "/stream/1/high.m3u8", report.get("stream_url"));
	}

	@Test
	public void aStreamThatCannotBeOpenedOffersTheBrokenChannelReport() throws Exception {
		// setDataSource for channel 1's high URL throws IOException, so opening fails before any
		// playback.
		ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(middleware.getBaseUrl() + "/stream/1/high.m3u8"), new IOException("unreachable"));
		start();
		tapChannel(list, 1, 0);
		final String title = activity.getString(R.string.widget_videoview_error_title);
		// Any shown alert dialog with the error title counts, not only the latest one.
		idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog && dialog.isShowing()
				&& title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())));
	}

	@Test
	public void aStreamThatPreparesAtOncePlaysAgainWhenThePlayersSurfaceComesBack() throws Exception {
		// A preparation delay of 0 makes the stream prepare at once; after the surface is
		// recreated the player has to start playing again.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
		start();
		play(1, 0);

		recreateSurface(player);

		idleUntil(() -> player.isPlaying());
	}

	@Test
	public void preRollShowsTheSkipButtonCountingDownFromSkipAdTimeoutThenPlaysTheChannel() throws Exception {
		middleware.putInit("google-ima", new JSONObject("{\"vastUrl\":\"http://127.0.0.1/vast.xml\"}"));
		start();
		SkipButton skip = (SkipButton) activity.findViewById(R.id.videoplayer_ads_skip_button);

		tapChannel(list, 1, 0);

		// The skip button shows disabled as soon as the channel is tapped, with tag 5. Once the
		// channel plays, its label reads Skip [n] with n from 1 to 5 and the button is hidden.
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertFalse(skip.isEnabled());
		assertEquals(5, skip.getTag());
		idleUntil(() -> player.isPlaying());
		assertTrue(skip.getText().toString().matches("Skip \\[[1-5]\\]"));
		assertEquals(View.GONE, skip.getVisibility());
	}

	@Test
	public void webAndVodChannelsOpenTheBrowserInsteadOfPlaying() throws Exception {
		start();
		// Group 3 holds the web channel and the VOD library, and each starts an ACTION_VIEW for
		// its page instead of playing.
		tapChannel(list, 3, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/calvezo/web", web.getDataString());

		tapChannel(list, 3, 1);
		Intent vod = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, vod.getAction());
		assertEquals("http://www.example.com/calvezo/vod", vod.getDataString());
		// After the looper runs, the player still has no video URI, so nothing was played.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(player.getVideoURI());
	}

	@Test
	public void channelKeysPlayTheNextAndPreviousChannel() throws Exception {
		start();
		play(1, 0);

		// CHANNEL_DOWN steps from channel 1 to the channel with stream 3, and MEDIA_PREVIOUS steps
		// back.
		key(KeyEvent.KEYCODE_CHANNEL_DOWN);
		idleUntil(() -> player.isPlaying() && player.getVideoURI().toString().endsWith("/stream/3/high.m3u8"));
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		idleUntil(() -> player.isPlaying() && player.getVideoURI().toString().endsWith("/stream/1/high.m3u8"));

		// before the first channel comes the last one, the VOD library
		key(KeyEvent.KEYCODE_CHANNEL_UP);
		assertEquals("http://www.example.com/calvezo/vod", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuKeyOpensTheOverflowWithTheOtherActions() throws Exception {
		start();

		// MENU opens the overflow as a popup window.
		key(KeyEvent.KEYCODE_MENU);

		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		menu.getContentView().findViewsWithText(found, activity.getString(R.string.activity_preferences), View.FIND_VIEWS_WITH_TEXT);
		// The found view is the label; its parent row takes the click, which closes the popup and
		// starts PreferencesActivity.
		View preferences = (View) found.get(0).getParent();
		preferences.performClick();
		assertFalse(menu.isShowing());
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheListAsksToExit() throws Exception {
		start();

		// BACK on the list shows the exit dialog. The negative button keeps the activity, and only
		// the positive one finishes it.
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_exit_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		key(KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
