/*
 * Drives the main screen's channel list: it checks Wi‑Fi, starts an asynchronous init request,
 * turns the returned group and channel map into a ChannelsAdapter, and binds it to the expandable
 * list. Control runs init, then loadChannelsData, then sendInitRequest; onInit receives the
 * finished Task and flows through initData, loadChannelList and setChannelList into afterLoadInit.
 * mChannelListLoaded stops repeat loads, while the static mPlayDefaultChannelOnLoad and
 * mInitRunErrorCount are shared by every instance. Failures lead to a retry-or-close dialog, and
 * cancelling the loading dialog asks whether to exit. Logout stops playback, runs a logout task,
 * then onLogout clears user state and re-runs init.
 */
package com.calvezo.app.activity.helper;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.activity.LoginActivity;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.activity.SubscriptionsActivity;
import com.calvezo.app.adapter.ChannelsAdapter;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.Group;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.receiver.WifiStateReceiver;
import com.calvezo.app.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.app.util.AsyncTaskManager.Command.InitCommand;
import com.calvezo.app.util.AsyncTaskManager.Command.LogoutCommand;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads its views from the MainActivity singleton, so it must be built after that activity's
 * layout is set; if the channel list view is not found, no load is ever scheduled from the
 * constructor.
 */
public class ChannelHelper {

    /**
     * Set true only in setChannelList once an adapter is bound; while true, loadChannelsData
     * returns at once and sendInitRequest neither shows the loading screen nor retries a failed
     * start.
     */
    private boolean mChannelListLoaded = false;
    /**
     * Static, so it outlives this helper; afterLoadInit clears it on its first run, which means
     * the default channel can autoplay only after the first successful load.
     */
    private static boolean mPlayDefaultChannelOnLoad = true;
    private ExpandableListView mListView;
    private RelativeLayout mListLayout;
    private MainActivity mActivity;
    private Context mContext;
    private ChannelsAdapter mListAdapter;
    private WifiStateReceiver mWifiReceiver;
    /**
     * Static count of consecutive failures to start the init task; reset to 0 when setupTask
     * reports the task running, or when the activity is finished after the retries run out.
     */
    private static int mInitRunErrorCount;

    public ChannelHelper() {
        Log.d("Construct: ChannelHelper()");
        mActivity = MainActivity.getInstance();
        mContext = mActivity.getContext();
        // channel page view
        mListLayout = (RelativeLayout) mActivity.findViewById(R.id.channels_list_layout);
        // channel list
        mListView = (ExpandableListView) mActivity.findViewById(R.id.channels_list);
        if (mListView != null) {
            final ImageLoader imageLoader = ImageLoaderUtils.getInstance(mContext);
            // The flags keep images loading during a normal scroll and pause loading only during a
            // fling.
            mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
                    true));
            // Posting defers init to the UI message queue, so it runs after the constructor has
            // returned rather than inside it.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    public ChannelsAdapter getAdapter() {
        return mListAdapter;
    }

    private void init() {
        // With no receiver the load goes ahead anyway; with Wi‑Fi reported off the activity's
        // Wi‑Fi dialog is shown instead. The login button is updated in every case.
        mWifiReceiver = CalveZoTV.getInstance().getWifiStateReceiver();
        if (mWifiReceiver != null) {
            if (mWifiReceiver.getStatus()) {
                loadChannelsData();
            } else {
                mActivity.showWifiDialog();
            }
        } else { // we not worry about it
            loadChannelsData();
        }
        updateLoginButton();
        Log.d("ChannelHelper(): after init");
    }

    /**
     * Refresh (reinit) channels list
     */
    public void loadChannelsData() {
        // Guards against reloading once a list is bound; a new load needs this flag to be false.
        if (mChannelListLoaded)
            return;
        // check API object and channels list
        if (API.isAvailable() && mListAdapter != null) {
            // An existing adapter is rebound only when the API is also available; otherwise the
            // data is fetched again through the init request.
            setChannelList();
        } else {
            sendInitRequest();
        }
    }

    private void setChannelList() {
        setChannelList(false);
    }

    /**
     * Setting up channels list
     *
     * @param fullChange
     *            true to expand groups if enabled in settings, false to reset the filter
     */
    private void setChannelList(boolean fullChange) {
        // A null adapter means no channel data was built, so the user is offered a retry instead.
        if (mListAdapter == null) {
            showErrorDialog();
        } else {
            mListAdapter.setListView(mListView);
            mListView.setAdapter(mListAdapter);
            mActivity.mSearchAction.setAdapter(mListAdapter);
            // Registers the list for a context menu, so the activity's context-menu callbacks fire
            // for long presses on channels.
            mActivity.registerForContextMenu(mListView);

            // fullChange is true only from loadChannelList with fresh data; a rebind from
            // loadChannelsData passes false and clears any filter with an empty query, so every
            // channel shows again.
            if (fullChange) {
                if (API.isAvailable() && API.getInstance().getSetting().isExpandGroups()) {
                    mListAdapter.expandAll();
                }
            } else {
                // temporary filter instead collapse all
                mListAdapter.getFilter().filter("");
            }
            if (mActivity.getVideoHelper() != null && mActivity.getVideoHelper().getPlayedUrl() == null)
                mActivity.getVideoHelper().showPlayerInfo(true);
            if (mActivity.getVideoHelper() != null) {
                mActivity.getVideoHelper().showPlayerInfo(true);
            }
            // Set before afterLoadInit, so calls to loadChannelsData made from there or later
            // return early.
            mChannelListLoaded = true;

            afterLoadInit();
        }
    }

    /**
     * Post-load setup that runs after each successful bind: analytics and ads, quality for small
     * screens, one-time default channel, redirects, and release of the wake lock taken in
     * sendInitRequest.
     */
    private void afterLoadInit() {
        Log.d("ChannelHelper: afterLoadInit");
        // init ads
        mActivity.initGoogleTracker();
        mActivity.initAds();
        // init Comscore only when all data loaded!
        try {
            // Failures here are logged and swallowed so the remaining post-load steps still run.
            mActivity.initComscore();
        } catch (Exception e) {
            Log.d("Comscore init error: " + e.getMessage());
        }
        try {
            // set low quality
            Log.d("Detect screen size...");
            if (ScreenHelper.isLowScreenDevice()) {
                Log.d("Screen size detected as low!");
                // Passing false selects the lower playback quality on screens detected as low.
                API.getInstance().getSetting().setCurrentQuality(false);
            }
        } catch (Exception e) {
            Log.d("SetLowQuality: " + e.getMessage());
        }
        // check if we have to play default channel
        final VideoHelper vh = mActivity.getVideoHelper();
        // Every condition must hold: first load, big screen, a video helper that is not fullscreen
        // and has nothing playing, no debug mode, a configured channel id above 0 and a bound
        // list. For example, a configured channel id of 0 disables autoplay.
        if (mPlayDefaultChannelOnLoad
                && ScreenHelper.isBig()
                && vh != null
                && !API.isAndroidDebug
                && (vh.getState() != VideoHelper.STATE_FULLSCREEN)
                && vh.getPlayedUrl() == null
                && API.getInstance().getSetting().getChannelPlay() > 0
                && mListView != null && mListAdapter != null) {

            // The 100 ms delay lets the freshly bound list settle before the adapter selects and
            // plays the channel.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ChannelHelper: show default channel");

                    final int defaultChannelId = API.getInstance().getSetting().getChannelPlay();
                    Toast.makeText(mContext, mContext.getString(R.string.activity_main_play_default_channel), Toast.LENGTH_SHORT).show();
                    mListAdapter.selectChannelAndPlay(defaultChannelId);
                }
            }, 100);
        }

        // Cleared whether or not autoplay happened, so later reloads never start the default
        // channel.
        mPlayDefaultChannelOnLoad = false;

        // check if we have to open subscriptions screen
        if (mActivity.mRedirectToSubscription) {
            Log.d("ChannelHelper: redirect to subscriptions");
            mContext.startActivity(new Intent(mContext, SubscriptionsActivity.class));
        } else if (mActivity.mRedirectToFreeChannel > 0 && mListView != null) {
            mListView.postDelayed(mPlayFreeChannel, 100);
        }

        // remove screen wake lock
        try {
            // Releases the wake lock acquired in sendInitRequest; errors are only logged.
            mActivity.setScreenWaitLock(false);
        } catch (Exception e) {
            Log.d("WakeLock release: " + e.getMessage());
        }
    }

    public boolean isChannelListLoaded() {
        return mChannelListLoaded;
    }

    /**
     * Reads mRedirectToFreeChannel when it runs, 100 ms after posting, not when it is posted.
     */
    private Runnable mPlayFreeChannel = new Runnable() {
        @Override
        public void run() {
            mActivity.playChannel(mActivity.mRedirectToFreeChannel);
        }
    };

    public void sendInitRequest() {
        sendInitRequest(true);
    }

    /**
     * showContext picks which InitCommand constructor is used; the logout path and the error
     * dialog's retry pass false, the public no-argument form passes true.
     */
    public void sendInitRequest(boolean showContext) {
        Log.d("ChannelHelper: sendInitRequest " + showContext);

        try {
            mActivity.setScreenWaitLock(true);
        } catch (Exception e) {
            Log.d("WakeLock acquire: " + e.getMessage());
        }

        Task task;
        if (showContext) {
            task = new Task(new InitCommand(mContext));
        } else {
            task = new Task(new InitCommand());
        }
        // The full loading screen appears only before the first load; a refresh leaves the current
        // list visible.
        if (!mChannelListLoaded)
            showLoadingScreen();
        task.setMessage(mContext.getString(R.string.loading_channel_list));
        mActivity.setAsyncDialogCancelable(true);
        // Cancelling the loading dialog opens the exit dialog through mLoadingDialogCancelListener
        // instead of just dismissing.
        mActivity.setAsyncDialogOnCancelListener(mLoadingDialogCancelListener);

        // setupTask reports whether the task actually started; the retry logic below depends on
        // that result.
        boolean running = mActivity.getAsyncTaskManager().setupTask(task);

        if (running) {
            mInitRunErrorCount = 0;
        }

        // Failed starts are retried only before the first load. Trace: counts 0, 1 and 2 each
        // become one higher and schedule a retry 5 s later; a failure at count 3 resets the count
        // and finishes the activity, so there are at most three retries.
        if (!mChannelListLoaded && !running) {
            if (mInitRunErrorCount < 3) {
                mInitRunErrorCount++;

                mActivity.getAsyncHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Retry init request: " + mInitRunErrorCount);
                        sendInitRequest(true);
                    }
                }, 5000L);
            } else {
                Log.d("Finish activity after retry init requests!");

                mInitRunErrorCount = 0;
                // The activity is finished first; the toast is posted 2.5 s later with the
                // application context, which remains valid after the activity ends.
                mActivity.finish();

                mActivity.getAsyncHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Show finish report!");

                        try {
                            Context context = CalveZoTV.getInstance().getApplicationContext();
                            if (context != null) {
                                Toast.makeText(context,
                                        context.getString(R.string.api_error_init_message_closed),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.d("Show finish report: " + e.getMessage());
                        }
                    }
                }, 2500L);
            }
        }
    }

    public void setChannelListVisibility(int visibility) {
        // Hiding the list also switches off the adapter's empty view; other visibility values
        // leave it unchanged.
        if (visibility == View.GONE && mListAdapter != null) {
            mListAdapter.setEmptyView(false);
        }
        if (mListLayout != null) {
            mListLayout.setVisibility(visibility);
        }
    }

    public int getChannelSelection() {
        // Returns the first visible row position, which can be a group or a channel row, or 0 when
        // there is no list.
        return mListView != null ? mListView.getFirstVisiblePosition() : 0;
    }

    public void setChannelSelection(int position) {
        if (mListView != null) {
            mListView.setSelection(position);
        }
    }

    /**
     * Runnable carrying a channel id; ids of 0 or below are ignored when it runs.
     */
    private class DelaySelect implements Runnable {
        private int mSelectChannel = 0;

        public DelaySelect(int channel) {
            mSelectChannel = channel;
        }

        @Override
        public void run() {
            if (mSelectChannel > 0) {
                setSelectedChannel(mSelectChannel);
            }
        }
    }

    public void setChannelSelectionDelay(int channelId) {
        if (mListView != null) {
            // Posting delays the selection until the list has handled pending work, such as a
            // layout after a new adapter.
            mListView.post(new DelaySelect(channelId));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void changeChannelByKeyboard(int keyCode) {
        if (mListAdapter != null) {
            boolean value = false;
            // The next-media key, page down and channel down (the last two behind SDK checks) pass
            // true to changeChannel; any other key, including previous, passes false.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
                value = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && keyCode == KeyEvent.KEYCODE_PAGE_DOWN)
                value = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)
                value = true;
            mListAdapter.changeChannel(value);
        }
    }

    public void showTvGuide() {
        if (mListAdapter != null) {
            // A toast is shown only when the adapter reports it could not show the guide; nothing
            // happens without an adapter.
            if (!mListAdapter.showTvGuide()) {
                Toast.makeText(mActivity, mActivity.getString(R.string.videoplayer_not_ready),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set selected channel by id
     *
     * @param id
     *            channel id
     */
    private void setSelectedChannel(int id) {
        // Does nothing when no adapter has been built yet.
        ChannelsAdapter adapter = getAdapter();
        if (adapter != null)
            adapter.selectChannel(id);
    }

    /**
     * Shows loading screen
     */
    public void showLoadingScreen() {
        // The flag is raised only for this one updateLoadingState call and then cleared, and the
        // task manager's own dialog is hidden so the full loading screen replaces it.
        mActivity.setShowLoadingScreen(true);
        mActivity.updateLoadingState();
        mActivity.setShowLoadingScreen(false);
        mActivity.getAsyncTaskManager().setDialogHidden(true);
    }

    /**
     * Receive channels list from the parser
     *
     * @param object
     *            parser object with channels list and groups tree
     */
    @SuppressWarnings("unchecked")
    public void initData(Object object) {
        // Expects a HashMap holding the "groups" and "channels" entries read by loadChannelList.
        loadChannelList((HashMap<String, Object>) object);
    }

    /**
     * Loading of the channel and groups list
     *
     * @param map
     *            where groups and channels lists are stored
     */
    @SuppressWarnings("unchecked")
    public void loadChannelList(Map<String, Object> map) {
        // If either entry is missing, no adapter is built and the error dialog is shown.
        Vector<Group> groups = (Vector<Group>) map.get("groups");
        Hashtable<Integer, Channel> channels = (Hashtable<Integer, Channel>) map
                .get("channels");

        if (groups != null && channels != null) {
            CalveZoTV app = CalveZoTV.getInstance();
            // The full id-to-channel table is stored on the application, including channels that
            // belong to no group.
            app.setChannels(channels);

            List<Group> listGroup = new ArrayList<Group>();
            List<List<Channel>> channelList = new ArrayList<List<Channel>>();

            // Put featured group on the top
            Group featuredGroup = API.getInstance().getFeaturedGroup();
            if (featuredGroup != null) {
                // Inserting at index 0 of the parsed vector makes the featured group the first
                // group in the list.
                groups.add(0, featuredGroup);
            }

            // listGroup and channelList stay parallel: the channels of group i are at index i, and
            // each group is added even when none of its channels are found.
            for (Group group : groups) {
                listGroup.add(group);

                Iterator<String> ids = group.getChannels().iterator();
                List<Channel> subGroup = new ArrayList<Channel>();
                while (ids.hasNext()) {
                    // Group channel ids are strings parsed to int; ids absent from the table are
                    // skipped. For example, ids ["5", "9"] with only 5 in the table give a
                    // sub-list holding channel 5 alone.
                    int id = Integer.parseInt(ids.next());
                    if (channels.containsKey(id)) {
                        Channel channel = channels.get(id);
                        subGroup.add(channel);
                    }
                }
                channelList.add(subGroup);
            }
            // create channel list adapter
            mListAdapter = new ChannelsAdapter(mContext, listGroup, channelList);
            // Passes true so groups expand when that setting is on, instead of clearing the
            // filter.
            setChannelList(true);
        } else {
            showErrorDialog();
        }
    }

    /**
     * Channel data initialization after the init command is done
     *
     * @param task
     *            Async task from the Command execution
     */
    @SuppressWarnings("unchecked")
    public void onInit(Task task) {
        // A cancelled task is not read; the user gets the cancellation message with a retry
        // option.
        if (task.isCancelled()) {
            Log.d("Init canceled!");
            showErrorDialog(mContext.getString(R.string.api_error_init_message_cancelled));
            return;
        }

        CalveZoTV app = CalveZoTV.getInstance();
        // Subscriptions are cleared before the result is read, so they are null on every path out
        // of this method.
        app.setSubscriptions(null);
        updateLoginButton();
        Object result = null;

        try {
            // get can throw on an interrupted or failed task; any exception ends with the generic
            // error dialog.
            result = task.get();
        } catch (Exception e) {
            Log.d("onInit: " + e.getMessage());
            showErrorDialog();
            return;
        }

        // instanceof is false for null, so any result that is not a Map shows the generic error.
        if (result != null && result instanceof Map) {
            // if everything is good
            Map<String, Object> success = (Map<String, Object>) result;
            // close loading between request
            mActivity.updateLoadingState();
            // load data
            initData(success);
            // The periodic channel-list refresh is scheduled only after data has been loaded.
            mActivity.setRefreshChannelListInterval();
        } else {
            showErrorDialog();
        }
    }

    /**
     * Show login or logout action according to login status
     */
    public void updateLoginButton() {
        // Exactly one of the login and logout actions is visible, matching the API's login state.
        if (API.getInstance().isLoggedIn()) {
            mActivity.getActionBarHelper().hideAction(mActivity.mLoginAction);
            mActivity.getActionBarHelper().showAction(mActivity.mLogoutAction);
        } else {
            mActivity.getActionBarHelper().hideAction(mActivity.mLogoutAction);
            mActivity.getActionBarHelper().showAction(mActivity.mLoginAction);
        }
    }

    /**
     * Call logout command
     */
    public void logout() {
        // Playback stops before the social-login session closes and the logout task is queued.
        mActivity.getVideoHelper().stop();

        // fb logout
        if (LoginActivity.isFacebookEnabled()) {
            LoginActivity.closeFacebookSession();
        }

        Task task = new Task(new LogoutCommand(mActivity));
        task.setMessage(mContext.getString(R.string.loading_logout));
        // Unlike the init dialog, the logout dialog cannot be cancelled, so logout runs to
        // completion.
        mActivity.setAsyncDialogCancelable(false);
        mActivity.getAsyncTaskManager().setupTask(task);
    }

    /**
     * Logout process finalization
     */
    public void onLogout() {
        // User and subscription state are cleared locally before the button update, so it shows
        // the login action.
        API.getInstance().setUser(null);
        API.getInstance().subscriptionReset();

        updateLoginButton();

        // make init request without context help
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sendInitRequest(false);
            }
        }, 1000);
    }

    /**
     * Shared listener for the loading dialog: backing out of loading asks whether to leave the
     * app.
     */
    private DialogInterface.OnCancelListener mLoadingDialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            showExitDialog();
        }
    };

    public void showErrorDialog() {
        showErrorDialog(null);
    }

    public void showErrorDialog(String error) {
        Log.d("ChannelHelper: showErrorDialog()");
        // A null or empty message falls back to the default init error text.
        String errorText = (error == null || error.length() <= 0) ? mContext
                .getString(R.string.api_error_init_message) : error;
        try {
            // Not cancelable, so the user must pick retry or close; errors while showing, such as
            // a window token error, are only logged.
            new AlertDialog.Builder(mContext).setTitle(R.string.api_error_init_title)
                    .setMessage(errorText)
                    .setPositiveButton(R.string.buttons_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendInitRequest(false);
                        }
                    })
                    .setNegativeButton(R.string.buttons_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    }).setCancelable(false).show();
        } catch (Exception e) {
            Log.d("showErrorDialog(): " + e.getMessage());
        }

    }

    public void showExitDialog() {
        Log.d("ChannelHelper: showExitDialog()");
        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.dialog_exit_title)
                    .setMessage(R.string.dialog_exit_message)
                    .setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel parallel tasks
                            Task activityTask = mActivity.getAsyncTaskManager().getTask();
                            if (activityTask != null) {
                                activityTask.cancel(true);
                            }

                            VideoHelper videoHelper = mActivity.getVideoHelper();
                            if (videoHelper != null) {
                                videoHelper.stop();
                            }

                            mActivity.finish();
                        }
                    }).setNegativeButton(R.string.buttons_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No reopens the task manager's progress dialog, but only while a task
                            // is still working, the dialog is hidden and the full loading screen
                            // is not up.
                            AsyncTaskManager activityAsyncManager = mActivity.getAsyncTaskManager();
                            if (activityAsyncManager != null && activityAsyncManager.isWorking()) {
                                ProgressDialog loadingScreen = activityAsyncManager.getDialog();
                                if (loadingScreen != null && !loadingScreen.isShowing()
                                        && !mActivity.isLoadingScreen()) {
                                    loadingScreen.show();
                                }
                            }
                        }
                    }).setCancelable(false).show();
        } catch (Exception e) {
            Log.d("showExitDialog(): " + e.getMessage());
        }
    }
}
