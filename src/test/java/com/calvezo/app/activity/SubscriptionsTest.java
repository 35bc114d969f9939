/*
 * Robolectric tests of the subscriptions screen against the test middleware: listing by type,
 * reloading after a failed load, adding to and removing from the cart, the cart error, checkout in
 * the browser, the logged-out route to login, and how a subscription changes channel playback.
 * Each test builds the activity and then reads the accordion by fixed child indices, with headers
 * at even positions and grids at odd ones. The user and the subscription state sit on the API
 * singleton, so logOut() clears both after every test. Tests that need a user call logIn() before
 * open(), so the activity is built with that user set.
 */
package com.calvezo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.widget.VideoViewExt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

public class SubscriptionsTest extends AppTestBase {

	/**
	 * Set by open() or by tests that build the activity themselves; every view helper below reads
	 * from it.
	 */
	private SubscriptionsActivity activity;

	@Before
	public void phone() {
		phoneInUse();
	}

	@After
	public void logOut() {
		// API is a single shared instance, so the user and subscriptions one test leaves would
		// carry into the next without this reset.
		API.getInstance().setUser(null);
		API.getInstance().subscriptionReset();
	}

	private static void logIn() {
		API api = API.getInstance();
		// Stores the user the middleware returns for the demo account on the singleton; an
		// activity built afterwards runs with it.
		api.setUser(api.login("demo@example.com", "demo123"));
	}

	private void open() throws Exception {
		// setup() takes the activity through create, start and resume; the wait then lasts until
		// the first grid has children, since the panels fill in only after the list loads.
		activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
		idleUntil(() -> panels().getChildCount() > 0 && grid(0).getChildCount() > 0);
	}

	private ViewGroup panels() {
		return (ViewGroup) activity.findViewById(R.id.accordion_grid_id);
	}

	private GridView grid(int panel) {
		// Headers and grids alternate, so panel n's grid is child 2n+1: panel 0 at child 1, panel
		// 2 at child 5.
		return (GridView) panels().getChildAt(2 * panel + 1);
	}

	private TextView item(int panel, int position, int id) {
		return (TextView) grid(panel).getChildAt(position).findViewById(id);
	}

	private TextView total() {
		return (TextView) activity.findViewById(R.id.subscriptions_total_text);
	}

	private boolean totalShown() {
		return activity.findViewById(R.id.subscriptions_checkout_layout).getVisibility() == View.VISIBLE;
	}

	/** Taps the buy button of an item and waits until the cart call has answered. */
	private void buy(int panel, int position) throws Exception {
		item(panel, position, R.id.subscriptions_item_buy).performClick();
		// While the cart call runs the button shows the processing text; waiting until it changes
		// means the answer, success or failure, is applied before the test asserts.
		idleUntil(() -> !item(panel, position, R.id.subscriptions_item_buy).getText().toString().equals(activity.getString(R.string.subscriptions_item_processing)));
	}

	/** Clicks the first visible view (or its clickable parent) that shows this text or content description. */
	private static void tap(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// get(0) throws when no view shows the label; the loop then climbs parents because the
		// matching icon or text may not hold the click listener itself.
		View view = found.get(0);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	@Test
	public void listsTheSubscriptionsInPanelsByType() throws Exception {
		open();

		// Three types give six children: a header and a grid for each.
		assertEquals(6, panels().getChildCount());
		String[] titles = { "common", "dvr", "movies" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) panels().getChildAt(2 * i).findViewById(R.id.widget_accordion_group_title)).getText().toString());
		}
		assertEquals("Premium", item(0, 0, R.id.subscriptions_item_title).getText().toString());
		assertEquals("€", item(0, 0, R.id.subscriptions_item_currency).getText().toString());
		assertEquals("9.99", item(0, 0, R.id.subscriptions_item_price).getText().toString());
		assertEquals("/month", item(0, 0, R.id.subscriptions_item_period).getText().toString());
		// Only the first panel starts expanded, so the third grid is hidden.
		assertEquals(View.GONE, grid(2).getVisibility());

		// Child 4 is the third header; opening it collapses the first panel, as the next assertion
		// checks.
		panels().getChildAt(4).performClick();
		idleUntil(() -> grid(2).getChildCount() > 0);
		assertEquals(View.GONE, grid(0).getVisibility());
		assertEquals("Movies Year", item(2, 0, R.id.subscriptions_item_title).getText().toString());
		assertEquals("$", item(2, 0, R.id.subscriptions_item_currency).getText().toString());
		assertEquals("/year", item(2, 0, R.id.subscriptions_item_period).getText().toString());
	}

	@Test
	public void refreshReloadsAListTheMiddlewareCouldNotGive() throws Exception {
		// The port is kept so the middleware can serve again at the same address once the failed
		// first load has been seen.
		int port = middleware.getPort();
		middleware.stop();
		activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
		// Waits for the failing load to end rather than for panels, which never come while the
		// middleware is down.
		idleUntil(() -> !activity.getAsyncTaskManager().isWorking());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subscriptions_loading_text).getVisibility());

		startMiddleware(port);
		tap(activity.findViewById(R.id.actionbar), activity.getString(R.string.subscriptions_refresh));

		idleUntil(() -> panels().getChildCount() == 6);
		assertEquals(View.GONE, activity.findViewById(R.id.subscriptions_loading_text).getVisibility());
	}

	@Test
	public void aLoggedInUserAddsToTheCartAndRemoves() throws Exception {
		logIn();
		open();
		assertTrue(!totalShown());

		// Child 2 is the dvr header.
		panels().getChildAt(2).performClick();
		idleUntil(() -> grid(1).getChildCount() > 0);
		buy(1, 0);
		assertEquals(activity.getString(R.string.subscriptions_item_remove), item(1, 0, R.id.subscriptions_item_buy).getText().toString());
		assertTrue(totalShown());
		// $4.99 is the dvr item alone; adding the yearly movies item brings the total to $53.99,
		// so that item adds $49.00.
		assertEquals("$4.99", total().getText().toString());

		panels().getChildAt(4).performClick();
		idleUntil(() -> grid(2).getChildCount() > 0);
		buy(2, 0);
		assertEquals("$53.99", total().getText().toString());

		// A second tap on an item in the cart removes it, bringing the total back to $4.99;
		// removing the last item then hides the total.
		buy(2, 0);
		assertEquals(activity.getString(R.string.subscriptions_item_add), item(2, 0, R.id.subscriptions_item_buy).getText().toString());
		assertEquals("$4.99", total().getText().toString());
		panels().getChildAt(2).performClick();
		idleUntil(() -> grid(1).getChildCount() > 0);
		buy(1, 0);
		assertTrue(!totalShown());
	}

	@Test
	public void theCartKeptByTheMiddlewareShowsAgainAfterARefresh() throws Exception {
		logIn();
		open();
		buy(0, 0);

		// After the reload the item still reads Remove and the total returns, so the cart state
		// comes from the middleware, not from the old views.
		tap(activity.findViewById(R.id.actionbar), activity.getString(R.string.subscriptions_refresh));
		idleUntil(() -> !activity.getAsyncTaskManager().isWorking() && grid(0).getChildCount() > 0);

		assertEquals(activity.getString(R.string.subscriptions_item_remove), item(0, 0, R.id.subscriptions_item_buy).getText().toString());
		assertTrue(totalShown());
		assertEquals("€9.99", total().getText().toString());
	}

	@Test
	public void aFailingCartCallShowsTheCartError() throws Exception {
		logIn();
		open();
		// Stopped after the list loaded, so only the cart call fails.
		middleware.stop();

		buy(0, 0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.subscriptions_cart_error), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.subscriptions_item_add), item(0, 0, R.id.subscriptions_item_buy).getText().toString());
		assertTrue(!totalShown());
	}

	@Test
	public void checkoutOpensTheMiddlewaresCheckoutPageInTheBrowser() throws Exception {
		logIn();
		open();
		buy(0, 0);

		activity.findViewById(R.id.subscriptions_checkout_button).performClick();

		ShadowActivity shadow = shadowOf(activity);
		// The browser intent is not started at once, so the test idles until one is queued.
		idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String url = browser.getDataString();
		assertTrue(url, url.startsWith(middleware.getBaseUrl() + "/checkout?autha="));
		// Fetching the link shows the middleware accepts it: the page lists the cart's Premium
		// item at 9.99 EUR. The \\A delimiter makes next() return the whole body.
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("<li>Premium: 9.99 EUR</li>"));
	}

	@Test
	public void aLoggedOutUserWhoTapsASubscriptionIsSentToLogin() throws Exception {
		MainActivity main = startMainActivity();
		tap(main.findViewById(R.id.actionbar), main.getString(R.string.subscriptions_title));
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Request code 3 is what main is started with for subscriptions, and the result goes back
		// to main under it.
		assertEquals(3, started.requestCode);
		// Built from the exact intent main started, so its result can be handed back to main
		// afterwards.
		activity = Robolectric.buildActivity(SubscriptionsActivity.class, started.intent).setup().get();
		idleUntil(() -> panels().getChildCount() > 0 && grid(0).getChildCount() > 0);

		// A tap on the item itself, not its buy button; for a logged-out user it finishes the
		// screen with result code 1, and main answers that result by starting login with
		// beforeSubscription set.
		grid(0).performItemClick(grid(0).getChildAt(0), 0, 0);

		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), null);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("beforeSubscription", false));
	}

	@Test
	public void aSubscribersSubscriptionShowsAsSubscribed() throws Exception {
		// Granted before logIn() so the returned user already holds subscription 11, which the
		// assertions show is the first panel's Premium item.
		middleware.grantSubscription("demo@example.com", 11);
		logIn();
		open();

		assertEquals(View.VISIBLE, item(0, 0, R.id.subscriptions_item_subscribed).getVisibility());
		assertEquals(View.GONE, item(0, 0, R.id.subscriptions_item_buy).getVisibility());
		grid(0).performItemClick(grid(0).getChildAt(0), 0, 0);
		assertEquals(activity.getString(R.string.subscriptions_subscribed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSubscribersChannelsPlayWithoutTheAd() throws Exception {
		// Configuring an ad source makes the difference visible: a channel outside the
		// subscription shows the ad holder first.
		middleware.putInit("google-ima", new JSONObject("{\"vastUrl\":\"http://127.0.0.1/vast.xml\"}"));
		middleware.grantSubscription("demo@example.com", 11);
		MainActivity main = startMainActivity();
		logIn();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.channels_list);
		View ads = main.findViewById(R.id.videoplayer_ads_holder);
		final VideoViewExt player = main.getVideoHelper().getPlayer();

		// World Report is in Premium: no ad
		tapChannel(list, 1, 1);
		assertEquals(View.GONE, ads.getVisibility());
		idleUntil(() -> player.isPlaying());
		// The subscribed stream's address carries sm=t, which the plain one below lacks.
		assertTrue(player.getVideoURI().toString().endsWith("/stream/2/high.m3u8?id=2&sm=t"));

		// CalveZo News is not: the ad comes first
		tapChannel(list, 1, 0);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// The wait covers the ad and then the plain stream starting.
		idleUntil(() -> player.isPlaying() && player.getVideoURI().toString().endsWith("/stream/1/high.m3u8"));
	}

	@Test
	public void aPaidChannelPlaysForThePreviewOnlyUnlessSubscribed() throws Exception {
		MainActivity main = startMainActivity();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.channels_list);
		final VideoViewExt player = main.getVideoHelper().getPlayer();

		tapChannel(list, 2, 0); // Cinema One, not in a subscription of a logged-out user
		idleUntil(() -> player.isPlaying());
		// Ten minutes on the main looper let the preview run out; afterwards the player has
		// stopped and login was started for result with needSubscription set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));

		assertFalse(player.isPlaying());
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("needSubscription", false));

		// With the subscription granted and a user logged in, the same ten minutes pass and
		// playback goes on.
		middleware.grantSubscription("demo@example.com", 11);
		logIn();
		tapChannel(list, 2, 0);
		idleUntil(() -> player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertTrue(player.isPlaying());
	}
}
