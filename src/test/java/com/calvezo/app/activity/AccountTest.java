/*
 * Drives the account screens end to end from MainActivity. Each test opens LoginActivity from the
 * main menu, fills fields through type, and follows started intents with next and back, which pass
 * each sub-screen's result to its opener. After a login or logout, waitForReload blocks until the
 * channel list gets a new adapter, and menuItem reads the action bar popup to tell a logged-in app
 * from a logged-out one. DeviceGeocoder answers name lookups from the static list sAddresses. The
 * API singleton, LocationReceiver, AccountHelper, MainActivity and the Facebook Session hold state
 * in statics, which leaveStaticsAsFound resets after every test.
 */
package com.calvezo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.R;
import com.calvezo.app.activity.helper.AccountHelper;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;
import com.calvezo.app.receiver.LocationReceiver;
import com.calvezo.app.widget.VideoViewExt;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Login, register, password reminder, home location, logout and Facebook login, driven from the main screen. */
@Config(shadows = AccountTest.DeviceGeocoder.class)
public class AccountTest extends AppTestBase {

	/**
	 * The current test's main screen, set by openLogin or startMainActivity; backToMain,
	 * waitForReload and the menu assertions read it, so one of those must run first.
	 */
	private MainActivity main;

	@Before
	public void phone() throws Exception {
		phoneInUse();
		// Clears LocationReceiver's cached mLocationManager, so the receiver does not carry one
		// over from an earlier test.
		setStatic(LocationReceiver.class, "mLocationManager", null);
	}

	@After
	public void leaveStaticsAsFound() throws Exception {
		// These statics outlive a single test. Clearing the auth setting, the user, both location
		// copies and the listener returns the next test to a logged-out app with no known
		// position.
		setStatic(AccountHelper.class, "mAuthSetting", null);
		API.getInstance().setUser(null);
		API.getInstance().setLocation(0, 0);
		setStatic(LocationReceiver.class, "mLatitude", 0d);
		setStatic(LocationReceiver.class, "mLongitude", 0d);
		setStatic(LocationReceiver.class, "mLocationManager", null);
		LocationReceiver.setListener(null);
		setStatic(MainActivity.class, "mUpdateLocationOnStart", true);
		// Closing the active session also clears its stored token before the session is unset, so
		// a later Facebook login starts from nothing.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		// A null address list makes DeviceGeocoder fail every lookup, which is the state each test
		// starts in; the call count goes back to zero for the idleUntil waits.
		DeviceGeocoder.sAddresses = null;
		DeviceGeocoder.sCalls = 0;
	}

	@Test
	public void registeringANewAccountLogsInAndTheMainScreenOffersLogout() throws Exception {
		// Under Robolectric a started activity is only recorded as an intent, so every hop here
		// (Register, back to Login, the location screen, back to main) is made by next or back.
		LoginActivity login = openLogin();
		login.findViewById(R.id.loginform_register_button).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		fillRegister(register, "new@example.com", "secret1", "secret1");
		register.findViewById(R.id.registerform_register_button).performClick();

		// The completion dialog is confirmed before back, which waits for the register screen to
		// finish.
		ok(dialog(R.string.api_register_complete_title));
		back(login, register);
		// the new account has no home location: Skip leaves the location screen without storing one
		LocationActivity location = next(login, LocationActivity.class);
		location.findViewById(R.id.location_skip_button).performClick();
		back(login, location);
		backToMain(login);

		// A logged-in state shows in the menu as a logout item in place of the login item.
		assertEquals("new@example.com", API.getInstance().getUser().getEmail());
		assertFalse(API.getInstance().getUser().isLocated());
		assertNotNull(menuItem(main, R.string.activity_logout));
		assertNull(menuItem(main, R.string.activity_login));
	}

	@Test
	public void registerRejectsATakenEmailAndInvalidPasswords() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.loginform_register_button).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		View button = register.findViewById(R.id.registerform_register_button);
		TextView password = (TextView) register.findViewById(R.id.registerform_password_text);

		// Validation runs as the fields change. Different passwords, then a too-short one, each
		// disable the button and put the matching error on the password field, the later text
		// replacing the earlier error.
		fillRegister(register, "new@example.com", "secret1", "secret2");
		assertFalse(button.isEnabled());
		assertEquals(register.getString(R.string.validate_register_password_different), password.getError().toString());
		fillRegister(register, "new@example.com", "short", "short");
		assertFalse(button.isEnabled());
		assertEquals(register.getString(R.string.validate_register_password_small), password.getError().toString());

		fillRegister(register, "demo@example.com", "secret1", "secret1");
		button.performClick();
		AlertDialog dialog = dialog(R.string.api_error_register_title);
		assertEquals("This e-mail is already registered", shadowOf(dialog).getMessage().toString());
		assertFalse(register.isFinishing());
	}

	@Test
	public void logoutBringsBackLoginAndReloadsTheChannelList() throws Exception {
		LoginActivity login = openLogin();
		logIn(login, "demo@example.com", "demo123");
		backToMain(login);

		// tapMenuItem fails the test if the menu has no logout item.
		tapMenuItem(main, R.string.activity_logout);

		waitForReload();
		assertFalse(API.getInstance().isLoggedIn());
		assertNotNull(menuItem(main, R.string.activity_login));
		assertNull(menuItem(main, R.string.activity_logout));
	}

	@Test
	public void stayLoggedInLogsInByItselfOnTheNextStart() throws Exception {
		LoginActivity login = openLogin();
		// Tapping the stay-logged title turns the option on before logging in.
		login.findViewById(R.id.loginform_staylogged_title).performClick();
		logIn(login, "demo@example.com", "demo123");
		backToMain(login);
		// The credentials file is written after the login, so the test waits until it has content
		// before restarting.
		final File auth = new File(main.getFilesDir(), AccountHelper.AUTH_FILENAME);
		idleUntil(() -> auth.length() > 0);

		// the next start of the app: a new process reads CalvezoAuth.xml
		setStatic(AccountHelper.class, "mAuthSetting", null);
		// With mAuthSetting cleared, the only way the user can come back is by reading that file.
		main = startMainActivity();

		assertEquals("demo@example.com", API.getInstance().getUser().getEmail());
		assertNotNull(menuItem(main, R.string.activity_logout));
	}

	@Test
	public void loginNeedsBothFieldsAndAWrongPasswordShowsTheError() throws Exception {
		LoginActivity login = openLogin();
		View button = login.findViewById(R.id.loginform_login_button);
		// With only the email filled, the login button stays disabled.
		type(login, R.id.loginform_email_text, "demo@example.com");
		assertFalse(button.isEnabled());

		// A complete but wrong pair passes the form; the login is refused, so the error dialog
		// shows and the login screen stays open.
		logIn(login, "demo@example.com", "wrong");

		dialog(R.string.api_error_login_title);
		assertFalse(login.isFinishing());
		assertFalse(API.getInstance().isLoggedIn());
	}

	@Test
	public void passwordReminderTellsAnUnknownEmailFromAKnownOne() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.loginform_remind_button).performClick();
		RemindActivity remind = next(login, RemindActivity.class);

		// An unknown address gets api_remind_error and leaves the screen open; a known one gets
		// api_remind_message and the screen is finishing after its OK.
		type(remind, R.id.remindform_email_text, "nobody@example.com");
		remind.findViewById(R.id.remindform_remind_button).performClick();
		AlertDialog dialog = dialog(R.string.api_remind_title);
		assertEquals(remind.getString(R.string.api_remind_error), shadowOf(dialog).getMessage().toString());
		ok(dialog);

		type(remind, R.id.remindform_email_text, "nodvr@example.com");
		remind.findViewById(R.id.remindform_remind_button).performClick();
		dialog = dialog(R.string.api_remind_title);
		assertEquals(remind.getString(R.string.api_remind_message), shadowOf(dialog).getMessage().toString());
		ok(dialog);
		assertTrue(remind.isFinishing());
	}

	@Test
	public void homeLocationChosenFromTheGeocoderIsNotAskedAgain() throws Exception {
		// Worked case: the user types Berl, DeviceGeocoder keeps localities that start with berl
		// ignoring case, so Berlin matches and Bern does not, and the list holds one row.
		DeviceGeocoder.sAddresses = Arrays.asList(address("Berlin", "DE", "Germany"), address("Bern", "CH", "Switzerland"));
		LoginActivity login = openLogin();
		// nodvr has no home location, so logging in opens LocationActivity.
		logIn(login, "nodvr@example.com", "nodvr123");
		LocationActivity location = next(login, LocationActivity.class);
		// The screen's own first lookup is let through before the test types.
		idleUntil(() -> DeviceGeocoder.sCalls > 0);

		type(location, R.id.location_search_text, "Berl");
		ListView list = (ListView) location.findViewById(R.id.location_list);
		idleUntil(() -> list.getCount() == 1);
		// Picking the row stores Berlin and finishes the location screen.
		list.performItemClick(null, 0, 0);
		idleUntil(location::isFinishing);
		back(login, location);
		backToMain(login);

		// After logging out and in again, the second login returns straight to main with no screen
		// started: the stored home location is not asked for again.
		tapMenuItem(main, R.string.activity_logout);
		waitForReload();
		tapMenuItem(main, R.string.activity_login);
		login = next(main, LoginActivity.class);
		logIn(login, "nodvr@example.com", "nodvr123");
		backToMain(login);
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertEquals("Berlin", API.getInstance().getUser().getLocationCity());
	}

	@Test
	public void withoutAGeocoderTheCityComesFromTheCountryList() throws Exception {
		// With sAddresses null the geocoder reports an error, so the screen shows the country
		// spinner and hides the search field.
		LoginActivity login = openLogin();
		logIn(login, "nodvr@example.com", "nodvr123");
		LocationActivity location = next(login, LocationActivity.class);
		Spinner countries = (Spinner) location.findViewById(R.id.location_country_spinner);
		idleUntil(() -> countries.isShown());
		assertFalse(location.findViewById(R.id.location_search_text).isShown());

		// Position 2 is the country entry whose city list starts with Berlin and whose code ends
		// up as DE.
		countries.setSelection(2);
		ListView list = (ListView) location.findViewById(R.id.location_list);
		// The city list fills after the selection, so the test waits for it instead of reading it
		// at once.
		idleUntil(() -> list.getCount() > 0 && "Berlin".equals(list.getItemAtPosition(0)));
		list.performItemClick(null, 0, 0);

		idleUntil(location::isFinishing);
		User user = API.getInstance().getUser();
		assertEquals("DE", user.getLocationCountryCode());
		assertEquals("Berlin", user.getLocationCity());
	}

	@Test
	public void facebookButtonSignsInThroughTheMiddleware() throws Exception {
		// The Facebook sign-in yields a user whose email starts with facebook. Having no home
		// location, that user is sent to the location screen first.
		LoginActivity login = openLogin();
		View facebook = login.findViewById(R.id.loginform_login_facebook_button);
		assertTrue(facebook.isShown());

		facebook.performClick();

		LocationActivity location = next(login, LocationActivity.class);
		assertTrue(API.getInstance().getUser().getEmail().startsWith("facebook"));
		location.findViewById(R.id.location_skip_button).performClick();
		back(login, location);
		backToMain(login);
		assertNotNull(menuItem(main, R.string.activity_logout));
	}

	@Test
	public void firstLocationFixReloadsTheChannelList() throws Exception {
		// The network provider is enabled before MainActivity starts.
		Context app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		main = startMainActivity();

		// the device gets a fix, then the poller's alarm goes off
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(42.36);
		fix.setLongitude(-71.06);
		fix.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed-realtime nanos are set, so the location carries
		// the present time on either clock.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// Firing the next scheduled alarm runs the poller at once instead of waiting for its
		// period; peekNextScheduledAlarm is null if the started activity scheduled nothing.
		ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());

		// The first known position reloads the list, shows main_location_reload as a toast and
		// passes latitude 42.36 on to the API singleton.
		waitForReload();
		assertEquals(main.getString(R.string.main_location_reload), ShadowToast.getTextOfLatestToast());
		assertEquals(42.36, API.getInstance().getLocation().getLatitude(), 0);
	}

	@Test
	public void loggingInFromTheFreeSdPromptPlaysTheSdStreamPastThePreview() throws Exception {
		main = startMainActivity();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.channels_list);
		final VideoViewExt player = main.getVideoHelper().getPlayer();
		// The tap is made as a guest.
		tapChannel(list, 1, 1); // World Report in HD: its SD stream is free for a logged-in user
		idleUntil(() -> player.isPlaying());
		// Ten simulated minutes on the main looper let the guest preview run out: playback stops
		// and LoginActivity is started with needFreeSD set to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertFalse(player.isPlaying());
		assertEquals(2, shadowOf(main).peekNextStartedActivity().getIntExtra("needFreeSD", 0));

		LoginActivity login = next(main, LoginActivity.class);
		logIn(login, "demo@example.com", "demo123");
		backToMain(login);
		// After login the low stream of channel 2 plays, and it is still playing ten simulated
		// minutes later.
		idleUntil(() -> player.isPlaying() && player.getVideoURI().toString().contains("/stream/2/low.m3u8"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertTrue(player.isPlaying());
	}

	/** The device's geocoding service: answers from its address list, or fails as a phone without one does. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Addresses the lookup answers from; when null, every call ends in onError.
		 */
		static List<Address> sAddresses;
		/**
		 * Counted on each lookup. It is volatile, so the idleUntil poll sees writes made on any
		 * thread.
		 */
		static volatile int sCalls;

		/**
		 * Only the listener form of getFromLocationName is replaced. max and the bounding box are
		 * ignored, and matching is a case-insensitive prefix test on the locality using Locale.US.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, double lowLat, double lowLng, double upLat, double upLng, Geocoder.GeocodeListener listener) {
			sCalls++;
			if (sAddresses == null) {
				listener.onError("Service not Available");
				return;
			}
			List<Address> out = new ArrayList<Address>();
			for (Address address : sAddresses) {
				if (address.getLocality().toLowerCase(Locale.US).startsWith(name.toLowerCase(Locale.US))) {
					out.add(address);
				}
			}
			listener.onGeocode(out);
		}
	}

	private static Address address(String city, String code, String country) {
		// Only city, country code and country name are set.
		Address address = new Address(Locale.US);
		address.setLocality(city);
		address.setCountryCode(code);
		address.setCountryName(country);
		return address;
	}

	/**
	 * Starts a fresh main screen, keeps it in main, taps the Login menu item and returns the
	 * LoginActivity that item starts.
	 */
	private LoginActivity openLogin() throws Exception {
		main = startMainActivity();
		tapMenuItem(main, R.string.activity_login);
		return next(main, LoginActivity.class);
	}

	/**
	 * Both fields are filled before the click, since the button is enabled only when both are
	 * filled.
	 */
	private static void logIn(LoginActivity login, String email, String password) {
		type(login, R.id.loginform_email_text, email);
		type(login, R.id.loginform_password_text, password);
		login.findViewById(R.id.loginform_login_button).performClick();
	}

	/** Back on the main screen after a login, which then reloads the channel list. */
	private void backToMain(LoginActivity login) throws Exception {
		back(main, login);
		waitForReload();
	}

	/**
	 * Captures the adapter in place now and waits for a different instance. It must therefore be
	 * called before the reload sets its new adapter, and a reload that keeps the same adapter
	 * object goes unseen.
	 */
	private void waitForReload() throws Exception {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.channels_list);
		final ExpandableListAdapter before = list.getExpandableListAdapter();
		idleUntil(() -> list.getExpandableListAdapter() != before);
	}

	private static void fillRegister(RegisterActivity register, String email, String password, String repeat) {
		type(register, R.id.registerform_email_text, email);
		type(register, R.id.registerform_password_text, password);
		type(register, R.id.registerform_password_repeat_text, repeat);
	}

	/**
	 * setText goes through the field's text change listeners, so the form's validation reacts as
	 * it does to typing.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The screen the activity opens, brought up as Android does. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Polls the newest started intent without removing it until it targets the wanted class;
		// the intent is then taken off the queue and used to build the activity through its full
		// setup.
		idleUntil(() -> {
			Intent intent = shadowOf(from).peekNextStartedActivity();
			return intent != null && intent.getComponent().getClassName().equals(type.getName());
		});
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** The finished sub-screen's result goes back to the screen that opened it for a result. */
	private static void back(Activity parent, Activity child) throws Exception {
		// Robolectric records the child's result but does not deliver it by itself. The parent's
		// pending startActivityForResult request is taken, and the child's result code and intent
		// are handed to receiveResult, which calls the parent's onActivityResult.
		idleUntil(child::isFinishing);
		Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static AlertDialog dialog(int title) throws Exception {
		final String text = RuntimeEnvironment.getApplication().getString(title);
		// Only the newest dialog is checked. Its title is compared through String.valueOf, so a
		// dialog without a title reads as null and does not match.
		idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the dismissal lets the next step see the state after OK.
		idleUntil(() -> !dialog.isShowing());
	}

	/** Opens the action bar's menu with the MENU key and taps the item with that title. */
	private static void tapMenuItem(Activity activity, int title) {
		View item = menuItem(activity, title);
		assertNotNull(item);
		item.performClick();
	}

	/** The item with that title in the action bar's menu (opened with the MENU key), or null. */
	private static View menuItem(Activity activity, int title) {
		// MENU is sent on every call. The most recently added window is taken as the popup and its
		// container searched; a missing container or no matching label gives null.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		ViewGroup popup = (ViewGroup) windows.get(windows.size() - 1).findViewById(R.id.ab_popup_container);
		for (int i = 0; popup != null && i < popup.getChildCount(); i++) {
			TextView label = (TextView) popup.getChildAt(i).findViewById(R.id.widget_quickpopupmenu_btn_title);
			// Labels are compared to the resource text of the current locale.
			if (label.getText().toString().equals(activity.getString(title))) {
				return popup.getChildAt(i);
			}
		}
		return null;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// Reflection reaches private statics; a renamed field throws NoSuchFieldException and
		// fails the test.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
