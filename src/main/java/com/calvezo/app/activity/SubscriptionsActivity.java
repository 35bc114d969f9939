/*
 * Runs the subscriptions screen: it sets up an action bar with a home action and a refresh action,
 * and attaches the refresh action to a SubscriptionsHelper that it creates lazily and reuses.
 * Background work goes through a lazily created AsyncTaskManager. That manager is switched on and
 * off with the lifecycle and is handed to the next instance on a configuration change. Completed
 * tasks are routed to the helper by command name. A static reference to the latest created
 * instance lets other code reach the activity through getInstance.
 */
package com.calvezo.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.Settings;
import com.calvezo.app.activity.action.HomeAction;
import com.calvezo.app.activity.action.SubscriptionsRefreshAction;
import com.calvezo.app.activity.helper.SubscriptionsHelper;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.app.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.widget.ActionBar;

public class SubscriptionsActivity extends Activity implements OnTaskCompleteListener {

	private ActionBar mActionBar;
	private SubscriptionsHelper mSubscriptionsHelper;
	private SubscriptionsRefreshAction mRefreshAction;
	private AsyncTaskManager mAsyncTaskManager;
	
	/**
	 * Reset on every onCreate, so it points at the most recently created instance and stays null
	 * until the first one exists.
	 */
	private static SubscriptionsActivity mInstance;
	public static SubscriptionsActivity getInstance() {
		return mInstance;
	}
	
	public Context getContext() {
		return this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscriptions);
		init();
	}
	
	/**
	 * Lazy creation makes initData and onTaskComplete share one helper instance.
	 */
	public SubscriptionsHelper getSubscriptionsHelper() {
		if (mSubscriptionsHelper == null) {
			mSubscriptionsHelper = new SubscriptionsHelper();
		}
		return mSubscriptionsHelper;
	}
	
	private void init() {
		mInstance = this;
		initView();
		// Must run after initView, because initActionBar creates mRefreshAction; earlier, the null
		// check would skip attaching the helper.
		initData();
	}
	
	private void initView() {
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		initActionBar();
		
		// allow orientation change
		if (ScreenHelper.isLargeScreen() || Settings.getInstance().getApplication().isShowOnlyChannelsList()) {
			// Large screens and the channels-list-only mode may rotate freely; every other case is
			// locked to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void initActionBar() {
		mActionBar.setEnabledMenu(false);

		mActionBar.setTitle(getString(R.string.subscriptions_title));
		
		mActionBar.setHomeAction(new HomeAction(this));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		mRefreshAction = new SubscriptionsRefreshAction(SubscriptionsActivity.this.getContext().getString(R.string.subscriptions_refresh));
		mActionBar.addAction(mRefreshAction);
	}

	private void initData() {
		if (mRefreshAction != null) {
			mRefreshAction.setHelper(getSubscriptionsHelper());
		}
	}
	
	public AsyncTaskManager getAsyncTaskManager() {
		if (mAsyncTaskManager == null) {
			mAsyncTaskManager = new AsyncTaskManager(this, this);
			// On first launch, getLastNonConfigurationInstance returns null; after a rotation, it
			// returns what onRetainNonConfigurationInstance gave back.
			mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		}
		return mAsyncTaskManager;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return getAsyncTaskManager().retainTask();
	}
	
	@Override
	public void onTaskComplete(Task task) {
		if (task == null) {
			Log.d("Subscriptions onTaskComplete: null");
		} else if (task.isCancelled()) {
			Log.d("Subscriptions task canceled!");
			
			// finish activity if subscriptions not available in app storage
			if (CalveZoTV.getInstance().getSubscriptions() == null) {
				finish();
			}
		} else {
			// The two name checks are independent, so a task whose name matches neither is
			// ignored.
			if (task.getCommandName().equals("Subscriptions")) {
				getSubscriptionsHelper().onSubscriptions(task);
			}
			if (task.getCommandName().equals("Checkout")) {
				getSubscriptionsHelper().onCheckout(task);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		getAsyncTaskManager().setEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getAsyncTaskManager().setEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getAsyncTaskManager().setEnabled(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Disabling in onPause as well as onStop means the manager is off whenever the activity is
		// not in the foreground.
		getAsyncTaskManager().setEnabled(false);
	}
}
