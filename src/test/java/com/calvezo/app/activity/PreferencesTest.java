/*
 * Robolectric tests that drive the preference screens the way a user does and then check what the
 * choices change elsewhere in the app. The helpers tap rows in a preference list, fill in and
 * confirm the password dialog, and follow the implicit parental control intent to the screen it
 * resolves to. The effects are checked on the Settings singleton, on channel playback on the main
 * screen, and on the Wi-Fi dialog at start-up. Taps and dialog clicks only take effect once the
 * main looper has been idled. That is why every helper that clicks idles it straight afterwards.
 */
package com.calvezo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.Settings;
import com.calvezo.app.api.API;
import com.calvezo.app.receiver.WifiStateReceiver;
import com.calvezo.app.widget.VideoViewExt;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PreferencesTest extends AppTestBase {

	/**
	 * Runs after every test and switches the receiver's static checker flag back on, so a value
	 * left there by one test does not reach the next test in the same process.
	 */
	@After
	public void restoreWifiChecker() {
		WifiStateReceiver.setCheckerEnabled(true);
	}

	private static PreferencesActivity openPreferences() {
		// setup() takes the activity through create, start, resume and visible, so its preference
		// list exists before any row is tapped.
		return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
	}

	/** Taps the row of a preference in the screen's list, as the user does. */
	private static void tap(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// Every adapter item is cast to Preference, so the screen's list must hold only
		// preferences; a row is found by its key, not by its position.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				// A fresh row view is built for the click, the same way the list would hand one to
				// its listener.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A preference that is hidden or missing fails the test here rather than being skipped
		// quietly.
		throw new AssertionError(key + " is not shown");
	}

	/**
	 * Does the same key search as tap but without clicking; it returns false when no row has the
	 * key, which is how a hidden preference is detected.
	 */
	private static boolean shows(PreferenceActivity activity, String key) {
		ListAdapter adapter = activity.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				return true;
			}
		}
		return false;
	}

	/** Types into the password dialog now shown and presses OK. */
	private static void enterPassword(String password) {
		// Assumes the latest dialog is the password dialog; the typed text only counts once OK is
		// pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.parent_control_password_text)).setText(password);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the implicit parental control action leads to, resolved through the manifest. */
	private static PreferencesParentalControlActivity follow(Activity from) {
		// Takes the next started intent off the activity's queue, so each started screen can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals("com.calvezo.app.action.PREFERENCE_PARENTAL_CONTROL", intent.getAction());
		// Resolving through the package manager checks the manifest's intent filter for the
		// action, not just the class the test builds.
		assertEquals(PreferencesParentalControlActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// The screen is built with the intent that was actually sent, so it sees any extras the
		// sender put on it.
		return Robolectric.buildActivity(PreferencesParentalControlActivity.class, intent).setup().get();
	}

	/**
	 * Starts from parental control being off: the enable row then asks for a new password, not the
	 * current one.
	 */
	private static void enableParentalControl(String password) {
		PreferencesActivity preferences = openPreferences();
		tap(preferences, "appParentalControl");
		PreferencesParentalControlActivity parental = follow(preferences);
		tap(parental, "pcEnableDisable");
		enterPassword(password);
	}

	@Test
	public void parentalControlWithALevelAndAFilterBlocksTheRestrictedChannelWhileOthersPlay() throws Exception {
		phoneInUse();
		MainActivity main = startMainActivity();
		// The main screen's preferences action must start PreferencesActivity explicitly; the test
		// then builds that activity from the captured intent.
		main.mPreferencesAction.performAction(null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		tap(preferences, "appParentalControl");
		PreferencesParentalControlActivity parental = follow(preferences);
		// While parental control is off, the content filter row stays disabled.
		assertFalse(parental.findPreference("pcContentFilter").isEnabled());

		tap(parental, "pcEnableDisable");
		// An empty password is refused with a toast, and the setting stays off.
		enterPassword("");
		assertEquals(parental.getString(R.string.parental_control_password_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(Settings.getInstance().getParentalControl().isEnabled());

		tap(parental, "pcEnableDisable");
		enterPassword("1234");
		// Once "1234" is accepted, the content filter row becomes enabled.
		assertTrue(parental.findPreference("pcContentFilter").isEnabled());
		tap(parental, "pcContentFilter");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // 17+
		tap(parental, "pcFilterDrugs");

		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.channels_list);
		tapChannel(list, 2, 1); // Late Movies: 17+ with drugs
		AlertDialog restricted = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.parental_control_restricted), shadowOf(restricted).getMessage().toString());
		restricted.dismiss();

		// A channel below the chosen restriction still opens and plays its high-quality stream.
		tapChannel(list, 2, 0); // Cinema One: parental guidance
		final VideoViewExt player = main.getVideoHelper().getPlayer();
		idleUntil(() -> player.isPlaying());
		assertTrue(player.getVideoURI().toString().endsWith("/stream/3/high.m3u8"));
	}

	@Test
	public void parentalControlOnAsksThePasswordAndDisablingLiftsIt() throws Exception {
		phoneInUse();
		startMainActivity();
		enableParentalControl("1234");
		// Turning the control on straight away makes channel 4 unwatchable.
		assertFalse(CalveZoTV.getChannel(4).isWatchable());

		PreferencesActivity preferences = openPreferences();
		tap(preferences, "appParentalControl");
		// With the control on, tapping the row first asks for the password instead of opening the
		// screen.
		assertNull(shadowOf(preferences).getNextStartedActivity());
		enterPassword("4321");
		// A wrong password shows a toast, and still no screen is started.
		assertEquals(preferences.getString(R.string.parental_control_password_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(preferences).getNextStartedActivity());

		tap(preferences, "appParentalControl");
		enterPassword("1234");
		PreferencesParentalControlActivity parental = follow(preferences);
		// Tapping the enable row while the control is on turns it off without asking again; no
		// password is entered before the checks below.
		tap(parental, "pcEnableDisable");

		assertFalse(Settings.getInstance().getParentalControl().isEnabled());
		assertTrue(CalveZoTV.getChannel(4).isWatchable());
		// The row's title switches back to the enable wording.
		assertEquals(parental.getString(R.string.parental_control_enable), parental.findPreference("pcEnableDisable").getTitle());
	}

	@Test
	public void wifiCheckerOffLetsTheNextStartLoadTheChannelsWithoutWifi() throws Exception {
		PreferencesActivity preferences = openPreferences();
		tap(preferences, "appWifiChecker");
		// Tapping the check box row flips the stored setting off.
		assertFalse(Settings.getInstance().getApplication().isEnableWifiChecker());

		// The app's next start (a new process runs the Application's start again).
		CalveZoTV.getInstance().onCreate();
		// Points the API at the test middleware after the restarted Application start, so the
		// channel load that follows goes there.
		API.androidApiUrl = middleware.getBaseUrl();
		MainActivity main = startMainActivity();

		// All four channel groups load, and the Wi-Fi dialog never appears.
		assertEquals(4, ((ExpandableListView) main.findViewById(R.id.channels_list)).getExpandableListAdapter().getGroupCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutWifiTheDialogAppearsAndOkLoadsTheChannels() throws Exception {
		// Built without phoneInUse, unlike the tests around it, the main screen opens on the Wi-Fi
		// not-connected dialog.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.wifi_notconnected_title), shadowOf(dialog).getTitle().toString());

		press(dialog, DialogInterface.BUTTON_POSITIVE);

		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.channels_list);
		// The channels list gets its adapter only once the channels have loaded after OK.
		idleUntil(() -> list.getExpandableListAdapter() != null);
		assertFalse(main.isFinishing());
	}

	@Test
	public void withoutWifiCancelClosesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The negative button finishes the main activity.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

		assertTrue(main.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void onlyChannelListTickedOnALargeScreenShowsTheListAloneAndATapOpensTheFullscreenPlayer() throws Exception {
		// On an xlarge landscape screen the only-channel-list row is shown; if it were not, tap
		// would throw.
		PreferencesActivity preferences = openPreferences();

		tap(preferences, "appOnlyChannelList");

		assertTrue(Settings.getInstance().getApplication().isShowOnlyChannelsList());
		phoneInUse();
		MainActivity main = startMainActivity();
		// The video helper starts in state 1 with the video holder gone; after a channel tap it
		// reaches state 3, and the channel list layout is gone instead.
		assertEquals(1, main.getVideoHelper().getState());
		assertEquals(View.GONE, main.findViewById(R.id.video_holder).getVisibility());
		tapChannel((ExpandableListView) main.findViewById(R.id.channels_list), 1, 0);
		idleUntil(() -> main.getVideoHelper().getPlayer().isPlaying());
		assertEquals(3, main.getVideoHelper().getState());
		assertEquals(View.GONE, main.findViewById(R.id.channels_list_layout).getVisibility());
	}

	@Test
	public void onlyChannelListOnANormalScreenOnlyWhenOnAndTheSubscriptionsFollowIt() {
		// On a normal screen the row is hidden while the setting is off, and the subscriptions
		// screen is fixed to portrait.
		assertFalse(shows(openPreferences(), "appOnlyChannelList"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				Robolectric.buildActivity(SubscriptionsActivity.class).setup().get().getRequestedOrientation());

		// Writes the setting straight into the default shared preferences; commit() is
		// synchronous, so the activities built next read the new value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("appOnlyChannelList", true).commit();

		assertTrue(shows(openPreferences(), "appOnlyChannelList"));
		// With the setting on, the row is shown and the subscriptions screen leaves its
		// orientation unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
				Robolectric.buildActivity(SubscriptionsActivity.class).setup().get().getRequestedOrientation());
	}
}
