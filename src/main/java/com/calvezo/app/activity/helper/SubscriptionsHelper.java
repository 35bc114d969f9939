/*
 * Drives the subscriptions screen of SubscriptionsActivity. It shows the cached subscription list
 * or requests it, builds one accordion panel with a grid per subscription type, and lets a
 * logged-in user move subscriptions in and out of the cart. A click marks the subscription as
 * processing and hands it to SubscriptionsLoader, whose onComplete callback sets the final state
 * and refreshes the affected grids and the checkout bar. Loading and checkout run as tasks on the
 * activity's AsyncTaskManager. onSubscriptions and onCheckout read those finished tasks, then
 * cache the list and re-render, or open the checkout URL in a browser.
 */
package com.calvezo.app.activity.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.Settings;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.activity.SubscriptionsActivity;
import com.calvezo.app.adapter.SubscriptionAdapter;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Cart;
import com.calvezo.app.api.model.Subscription;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.AsyncTaskManager.Command.CheckoutCommand;
import com.calvezo.app.util.AsyncTaskManager.Command.SubscriptionsCommand;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.util.SubscriptionsLoader;
import com.calvezo.app.widget.AccordionGridView;
import com.calvezo.app.widget.BigGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.joda.money.Money;

/**
 * Serves as the loader's cart callback; the cart and the cached subscription list come from
 * app-wide singletons rather than being owned here.
 */
public class SubscriptionsHelper implements SubscriptionsLoader.SubscriptionCartAction {

	private Context mContext;
	private SubscriptionsActivity mActivity;
	private SubscriptionsLoader mLoader;
	private Cart mCart;

	private final TextView mLoadingText;
	private final AccordionGridView mAccordionGridView;
	private final RelativeLayout mCheckoutBar;
	private final Button mCheckoutButton;
	private final TextView mPriceText;

	/**
	 * Holds one adapter per accordion panel, rebuilt together with the panels, so updateAdapter
	 * can find which grids show a changed subscription.
	 */
	private List<SubscriptionAdapter> mAdapters = new ArrayList<SubscriptionAdapter>();

	/**
	 * Must run after SubscriptionsActivity has set its instance and content view, because every
	 * view is looked up there. A view missing from the layout stays null, and the null-checked
	 * helpers skip it. Rendering starts at once through show().
	 */
	public SubscriptionsHelper() {
		Log.d("Construct: SubscriptionsHelper()");
		mActivity = SubscriptionsActivity.getInstance();
		mContext = mActivity.getContext();
		mLoader = new SubscriptionsLoader(mContext, this);
		mCart = API.getInstance().getCart();
		mLoadingText = (TextView) mActivity.findViewById(R.id.subscriptions_loading_text);
		mAccordionGridView = (AccordionGridView) mActivity.findViewById(R.id.subscriptions_accordion);
		mCheckoutBar = (RelativeLayout) mActivity.findViewById(R.id.subscriptions_checkout_layout);
		mPriceText = (TextView) mActivity.findViewById(R.id.subscriptions_total_text);
		mCheckoutButton = (Button) mActivity.findViewById(R.id.subscriptions_checkout_button);
		if (mCheckoutButton != null) {
			mCheckoutButton.setOnClickListener(mOnCheckoutClickListener);
		}
		show();
	}

	/**
	 * Uses the app-wide cached list when present; otherwise it requests the list, and
	 * onSubscriptions caches the result and calls back here so this second pass builds the
	 * accordion.
	 */
	private void show() {
		Log.d("SubscriptionsHelper: show()");
		setMessage(R.string.loading_subscriptions);
		Vector<Subscription> subscriptions = CalveZoTV.getInstance().getSubscriptions();
		if (subscriptions == null) {
			sendSubscriptionsRequest();
		} else {
			setupAccordion(subscriptions);
		}
	}

	private void setupAccordion(Vector<Subscription> subscriptions) {
		if (subscriptions == null) {
			Log.d("No subscriptions found!");
		} else {
			SubscriptionAdapter adapter;
			GridView grid;
			Vector<Subscription> currentSubscriptions;
			// Clearing both first lets show() run again after a reload without duplicating panels
			// or keeping stale adapters.
			mAccordionGridView.clearPanels();
			mAdapters.clear();
			Vector<String> types = Subscription.getSubscriptionTypes(subscriptions);
			if (types.isEmpty()) {
				Log.d("Cannot determine subs types!");
				setMessage(R.string.subscriptions_empty);
			} else {
				for (String type : types) {
					currentSubscriptions = Subscription.getSubscriptionByType(type, subscriptions);
					// Types with no matching subscriptions get no panel, so every panel holds at
					// least one item.
					if (!currentSubscriptions.isEmpty()) {
						grid = makeGridView();
						adapter = new SubscriptionAdapter(mContext, currentSubscriptions);
						grid.setAdapter(adapter);
						grid.setOnItemClickListener(mOnSubscriptionItemClickListener);
						mAdapters.add(adapter);
						mAccordionGridView.addPanel(type, grid);
					}
				}
				// The accordion is shown only if at least one panel was built; updateCart then
				// brings the checkout bar in line with the cart total.
				if (mAccordionGridView.getPanelCount() > 0) {
					setMessage(0);
					updateCart();
				} else {
					setMessage(R.string.subscriptions_empty);
				}
			}
		}
	}

	/**
	 * Sizes are in dp scaled by screen density: at density 2.0, spacing is 20px, column width is
	 * 500px and the big grid's row height is 412px.
	 */
	private GridView makeGridView() {
		GridView grid;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int spacing = Math.round(10 * dm.density);
		int width = Math.round(250 * dm.density);
		if (ScreenHelper.isLargeScreen() || Settings.getInstance().getApplication().isShowOnlyChannelsList()) {
			BigGridView bigGrid = new BigGridView(mContext);
			grid = bigGrid;
			bigGrid.setColumnWidth(width);
			bigGrid.setStretchMode(BigGridView.NO_STRETCH);
			bigGrid.setNumColumns(BigGridView.AUTO_FIT);
			bigGrid.setRowHeight(Math.round(206 * dm.density));
			bigGrid.setVerticalSpacing(spacing);
			bigGrid.setHorizontalSpacing(spacing);
			bigGrid.setPadding(spacing, spacing, spacing, spacing);
		} else {
			grid = new GridView(mContext);
			grid.setColumnWidth(width);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setNumColumns(GridView.AUTO_FIT);
			grid.setGravity(Gravity.CENTER);
			grid.setVerticalSpacing(spacing);
			grid.setHorizontalSpacing(spacing);
			grid.setVerticalFadingEdgeEnabled(true);
			grid.setCacheColorHint(0xff999999);
			grid.setPadding(spacing, 0, spacing, 0);
			grid.setBackgroundColor(0xffbbbbbb);
		}
		return grid;
	}

	/**
	 * A positive resource id shows that text in place of the accordion; 0 hides the text and shows
	 * the accordion instead.
	 */
	private void setMessage(int resId) {
		if (mLoadingText != null) {
			if (resId > 0) {
				mLoadingText.setText(resId);
				if (mAccordionGridView != null) mAccordionGridView.setVisibility(View.GONE);
				mLoadingText.setVisibility(View.VISIBLE);
			} else {
				mLoadingText.setVisibility(View.GONE);
				if (mAccordionGridView != null) mAccordionGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The loading text stays visible until a finished task of this kind is read by
	 * onSubscriptions.
	 */
	private void sendSubscriptionsRequest() {
		setMessage(R.string.loading_subscriptions);
		Task task = new Task(new SubscriptionsCommand());
		task.setMessage(mContext.getString(R.string.loading_subscriptions));
		mActivity.getAsyncTaskManager().setupTask(task);
	}

	/**
	 * A finished task of this kind is read by onCheckout, which expects a URL string as its
	 * result.
	 */
	private void sendCheckoutRequest() {
		Task task = new Task(new CheckoutCommand());
		task.setMessage(mContext.getString(R.string.loading_checkout));
		mActivity.getAsyncTaskManager().setupTask(task);
	}

	public void update() {
		Log.d("SubscriptionsHelper: update()");
		sendSubscriptionsRequest();
	}

	public void checkout() {
		sendCheckoutRequest();
	}

	public void toBrowser(String url) {
		CalveZoTV.toBrowser(mContext, url);
	}

	public void showEmptyCart() {
		Toast.makeText(mContext, mContext.getString(R.string.subscriptions_cart_empty), Toast.LENGTH_LONG).show();
	}

	/**
	 * Casts the task result to the subscription list, caches it app-wide and re-renders. A null
	 * result leaves the screen as it is, and an exception from get or from the cast is only
	 * logged.
	 */
	public void onSubscriptions(Task task) {
		try {
			Object obj = task.get();
			if (obj != null) {
				Vector<Subscription> subscriptions = (Vector<Subscription>) obj;
				CalveZoTV.getInstance().setSubscriptions(subscriptions);
				show();
			}
		} catch (Exception e) {
			Log.d("onSubscriptions: " + e.getMessage());
		}
	}

	/**
	 * A null or empty URL is ignored, and failures are only logged.
	 */
	public void onCheckout(Task task) {
		try {
			Object obj = task.get();
			if (obj != null) {
				String url = (String) obj;
				if (url.length() > 0) {
					toBrowser(url);
				}
			}
		} catch (Exception e) {
			Log.d("onCheckout: " + e.getMessage());
		}
	}

	private View.OnClickListener mOnCheckoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			checkout();
		}
	};

	private AdapterView.OnItemClickListener mOnSubscriptionItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SubscriptionAdapter adapter = (SubscriptionAdapter) parent.getAdapter();
			if (adapter == null) {
				Log.d("Subscriptions click: adapter is null!");
			} else {
				onSubscriptionItemClick(adapter, (Subscription) adapter.getItem(position));
			}
		}
	};

	/**
	 * The state is read before subscriptionClickPerformed switches it to processing, so the branch
	 * below still sees the pre-click state: shop adds to the cart and cart removes from it.
	 * Rejected clicks change nothing, and only a subscribed item shows a toast.
	 */
	public void onSubscriptionItemClick(SubscriptionAdapter adapter, Subscription subscription) {
		if (!API.getInstance().isLoggedIn()) {
			Log.d("SubscriptionClick: Click canceled, user not logged now!");
			toLogin();
		} else if (adapter == null || subscription == null) {
			Log.d("SubscriptionClick: Get null object, exiting!");
		} else {
			int state = subscription.getSelectorState();
			if (!subscriptionClickPerformed(adapter, subscription)) {
				Log.d("Click canceled, subscription busy or buyed now!");
				if (state == Subscription.STATE_SUBSCRIBED) {
					Toast.makeText(mContext, mContext.getString(R.string.subscriptions_subscribed), Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.d("SubscriptionsHelper: SubscriptionClick => " + subscription);
				if (state == Subscription.STATE_SHOP) {
					Log.d("Adding to cart...");
					mLoader.add(subscription);
				} else {
					Log.d("Remove from cart...");
					mLoader.remove(subscription);
				}
			}
		}
	}

	/**
	 * Clears the cached list so the next helper requests it again, then finishes the activity with
	 * MainActivity's OK result code.
	 */
	private void toLogin() {
		CalveZoTV.getInstance().setSubscriptions(null);
		mActivity.setResult(MainActivity.ACTIVITY_RESULT_OK);
		mActivity.finish();
	}

	/**
	 * Only shop or cart items are accepted. Marking them processing and redrawing blocks repeat
	 * clicks until onComplete sets the final state.
	 */
	private boolean subscriptionClickPerformed(SubscriptionAdapter adapter, Subscription subscription) {
		boolean fine = false;
		int state = subscription.getSelectorState();
		if (state == Subscription.STATE_SHOP || state == Subscription.STATE_CART) {
			subscription.setSelectorState(Subscription.STATE_PROCESSING);
			adapter.notifyDataSetChanged();
			fine = true;
		}
		return fine;
	}

	@Override
	public void onComplete(boolean result, int action, Subscription subscription) {
		if (!result) {
			Log.d("API Cart error, disable change subscription state...");
			if (action == SubscriptionsLoader.ACTION_ADD) {
				subscription.setSelectorState(Subscription.STATE_SHOP);
			} else {
				subscription.setSelectorState(Subscription.STATE_CART);
			}
		} else {
			if (action == SubscriptionsLoader.ACTION_ADD) {
				subscription.setSelectorState(Subscription.STATE_CART);
			} else {
				subscription.setSelectorState(Subscription.STATE_SHOP);
			}
		}
		updateAdapter(subscription);
		updateCart();
		if (!result) {
			showErrorDialog();
		}
	}

	/**
	 * A null subscription refreshes every grid; otherwise only the grids whose data contains it
	 * are refreshed.
	 */
	private void updateAdapter(Subscription subscription) {
		for (SubscriptionAdapter adapter : mAdapters) {
			if (adapter != null) {
				if (subscription == null) {
					adapter.notifyDataSetChanged();
				} else {
					List<Subscription> subscriptions = adapter.getData();
					if (subscriptions != null && subscriptions.contains(subscription)) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * The bar is shown only for a positive total, so a cart totalling zero hides it.
	 */
	private void updateCart() {
		Money money = mCart.getPrice();
		Log.d("Cart price total: " + money);
		setCheckoutPrice(money);
		setCheckoutBarVisibility(money.isPositive());
	}

	private void setCheckoutBarVisibility(boolean visible) {
		if (mCheckoutBar != null) {
			mCheckoutBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Joins the currency symbol and the plain amount, for example 12.50 in a currency with the
	 * symbol € gives €12.50. A negative total leaves the old text in place.
	 */
	private void setCheckoutPrice(Money money) {
		if (mPriceText != null && money.isPositiveOrZero()) {
			String value = money.getCurrencyUnit().getSymbol() + money.getAmount().toPlainString();
			mPriceText.setText(value);
		}
	}

	/**
	 * Any exception while building or showing the dialog is logged and not rethrown.
	 */
	private void showErrorDialog() {
		Log.d("SubscriptionHelper: showErrorDialog");
		try {
			new AlertDialog.Builder(mContext).
				setTitle(R.string.activity_subscriptions).
				setMessage(R.string.subscriptions_cart_error).
				setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						update();
					}
				}).
				setNegativeButton(R.string.buttons_cancel, null).
				show();
		} catch (Exception e) {
			Log.d("showErrorDialog: " + e.getMessage());
		}
	}
}
