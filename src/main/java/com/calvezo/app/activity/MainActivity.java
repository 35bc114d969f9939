/*
 * Hosts the main live-TV screen: a loading view that later gives way to the channel list, a video
 * area and an action bar, plus ad banners and the key, lifecycle and activity-result wiring around
 * them. Channel and playback work is handed to ChannelHelper and VideoHelper, which are created
 * lazily and reached again through the static getInstance. Finished background tasks reach
 * onTaskComplete and are routed by command name in TaskReader, one handler tick later. Wifi and
 * location listeners are attached in onStart or onResume and detached in onPause and onStop.
 * Player layout follows a small state value (fullscreen, visible, hidden) that showPlayer,
 * hidePlayer and updateViewState turn into window flags, orientation and view visibility.
 */
package com.calvezo.app.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.Census;
import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.activity.action.AboutAction;
import com.calvezo.app.activity.action.LoginAction;
import com.calvezo.app.activity.action.LogoutAction;
import com.calvezo.app.activity.action.PreferencesAction;
import com.calvezo.app.activity.action.RecordingsAction;
import com.calvezo.app.activity.action.SearchAction;
import com.calvezo.app.activity.action.SearchForOutputDevicesAction;
import com.calvezo.app.activity.action.SeekAction;
import com.calvezo.app.activity.action.ShareAction;
import com.calvezo.app.activity.action.SubscriptionsAction;
import com.calvezo.app.activity.helper.ChannelHelper;
import com.calvezo.app.activity.helper.VideoHelper;
import com.calvezo.app.adapter.ChannelsAdapter;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Banner;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.Comscore;
import com.calvezo.app.api.model.Share;
import com.calvezo.app.api.model.Smartclip;
import com.calvezo.app.api.model.Yume;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.receiver.LocationReceiver;
import com.calvezo.app.receiver.WifiStateReceiver;
import com.calvezo.app.upnp.IOnOutputDeviceChangeListener;
import com.calvezo.app.upnp.OutputDeviceController;
import com.calvezo.app.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.app.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.util.ads.Ads;
import com.calvezo.app.util.ads.YumeInterface;
import com.calvezo.app.util.ads.brightrollsdk.Ad;
import com.calvezo.app.util.easytracking.EasyTracker;
import com.calvezo.app.util.easytracking.TrackerParameterLoader;
import com.calvezo.app.util.support.Honeycomb;
import com.calvezo.app.util.support.SupportUtils;
import com.calvezo.app.widget.ActionBar;
import com.calvezo.app.widget.MediaController.MediaController;
import com.calvezo.app.widget.banner.BannerFactory;
import com.calvezo.app.widget.banner.BannerView;
import com.calvezo.app.widget.banner.DfpBannerFactory;
import com.calvezo.app.widget.banner.MopubBannerFactory;
import com.calvezo.upnp.model.device.IOutputDevice;
import com.calvezo.upnp.model.device.LocalOutputDevice;
import com.yume.android.sdk.YuMeAdParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity; it also receives finished async tasks and global layout passes, which it uses to
 * detect the on-screen keyboard.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends FragmentActivity implements OnTaskCompleteListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Custom result code that child activities must set for the results handled in
     * onActivityResult; it is compared directly, so the platform's RESULT_OK does not match it.
     */
    public static final int ACTIVITY_RESULT_OK = 1;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they are a
     * separate space from the result code above, so sharing the value 1 does no harm.
     */
    public static final int ACTIVITY_REQUEST_TVGUIDE = 1;
    public static final int ACTIVITY_REQUEST_LOGIN = 2;
    public static final int ACTIVITY_REQUEST_SUBSCRIPTIONS = 3;
    public static final int ACTIVITY_REQUEST_RECORDINGS = 4;
    /**
     * Set in init, so each newly created activity replaces the previous one as the shared
     * instance.
     */
    private static MainActivity mInstance = null;
    /**
     * Static, so the choice outlives this activity and applies to any later instance in the same
     * process; updateLoadingState reads it.
     */
    private static boolean mShowLoadingScreen = true;
    /**
     * Static one-shot flag: the location listener clears it after its first channel reload, so
     * later location updates in the same process do nothing.
     */
    private static boolean mUpdateLocationOnStart = true;
    private AsyncTaskManager mAsyncTaskManager;
    private Handler mAsyncHandler;
    private ChannelHelper mChannelHelper;
    private VideoHelper mVideoHelper;
    private BannerFactory mBannerFactory;
    private ActionBar mActionBar;
    private RelativeLayout mActionBarHolder;
    private LinearLayout mActivityHolder;
    private RelativeLayout mLoadingHolder;
    private LinearLayout mVideoHolder;
    private View mVideoHolderSeparator;
    private View mRootView;
    private View mActivityRootView;
    private AlertDialog mWifiDialog;
    /**
     * Channel id to play after the TV guide returns; 0 means nothing pending.
     */
    private int mPlayAfterTvguide;
    /**
     * The DVR playback value, its id and title, and the output-device choice all come from the
     * recordings screen; setPlayDvr(0, "", "", false) is the empty state.
     */
    private String mPlayDvr;
    private int mPlayDvrId;
    private String mDvrTitle;
    private boolean mUseSpecifiedOutputDevice;
    /**
     * True when playback was running at the moment the wifi dialog was shown, so playback can
     * resume after wifi returns.
     */
    private boolean mPlayAfterWifi;
    private WifiStateReceiver mWifiReceiver;

    public LoginAction mLoginAction;
    public LogoutAction mLogoutAction;
    public SubscriptionsAction mSubscriptionsAction;
    public RecordingsAction mRecordingsAction;
    public PreferencesAction mPreferencesAction;
    public AboutAction mAboutAction;
    public SearchAction mSearchAction;
    public ShareAction mShareAction;
    public SeekAction mSeekAction;
    public SearchForOutputDevicesAction mSearchForOutputDevicesAction;
    /**
     * Set in onPause and cleared on the next window focus, so the player restart waits for focus
     * rather than for onResume alone.
     */
    private boolean mLocked;
    private YumeInterface mYumeInterface;

    /**
     * Filled from the login result and reset at the start of every onActivityResult, so they
     * describe only the latest login.
     */
    public boolean mRedirectToSubscription = false;
    public int mRedirectToFreeChannel = 0;

    /**
     * Pixel threshold for onGlobalLayout: a height change larger than this between layout passes
     * counts as the keyboard opening or closing.
     */
    private static final int SYSTEM_KEYBOARD_HEIGHT = 150;
    private int mLastKeyboardHeight = 0;
    /**
     * Every banner view created by initBanner, so the banners can be hidden together or destroyed.
     */
    private List<BannerView> mBanners = new ArrayList<BannerView>();

    public static MainActivity getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity: onCreate()");

        setContentView(R.layout.activity_main);

        // setup ear controls (change volume)
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        try {
            // A failure here is only logged, so init still runs.
            API.getInstance().setUser(null); // logout on activity recreate
        } catch (Exception e) {
            Log.d("Logout user on close: " + e.getMessage());
        }

        init();
    }

    /**
     * Lazily created; on first creation it is handed whatever the previous instance returned from
     * onRetainCustomNonConfigurationInstance, so a task that was running during recreation is
     * taken over by this activity.
     */
    public AsyncTaskManager getAsyncTaskManager() {
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager(this, this);
            mAsyncTaskManager.handleRetainedTask(getLastCustomNonConfigurationInstance());
        }
        return mAsyncTaskManager;
    }

    /**
     * One shared Handler on the thread that first asks for it (the UI thread in this class);
     * onDestroy clears all of its pending runnables at once.
     */
    public Handler getAsyncHandler() {
        if (mAsyncHandler == null) {
            mAsyncHandler = new Handler();
        }
        return mAsyncHandler;
    }

    public void setScreenWaitLock(boolean enabled) {
        if (enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Acts only while the task manager currently holds a progress dialog; with no dialog the call
     * does nothing.
     */
    public void setAsyncDialogCancelable(boolean enabled) {
        if (getAsyncTaskManager() != null) {
            ProgressDialog dialog = getAsyncTaskManager().getDialog();
            if (dialog != null) {
                dialog.setCancelable(enabled);
            }
        }
    }

    public void setAsyncDialogOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (getAsyncTaskManager() != null) {
            ProgressDialog dialog = getAsyncTaskManager().getDialog();
            if (dialog != null) {
                dialog.setOnCancelListener(listener);
            }
        }
    }

    public boolean isShowLoadingScreen() {
        return mShowLoadingScreen;
    }

    public void setShowLoadingScreen(boolean show) {
        MainActivity.mShowLoadingScreen = show;
    }

    /**
     * Order matters: mInstance is set first so anything that calls getInstance during the setup
     * below already sees this activity, and initView must run before loadConfigurationState
     * because updateViewState uses the holders and action bar that initView finds.
     */
    private void init() {
        Log.d("MainActivity: init");

        mInstance = this;

        // Clears any pending TV-guide or DVR playback and the wifi resume flag for the new
        // instance.
        setPlayAfterTvguide(0);
        setPlayDvr(0, "", "", false);
        mPlayAfterWifi = false;

        initView();
        mWifiReceiver = CalveZoTV.getInstance().getWifiStateReceiver();
        getVideoHelper();
        getChannelHelper();

        loadConfigurationState();

        Log.d("MainActivity: after init");
    }

    /**
     * Guarded by isGoogleTrackerActive, so repeated calls configure and start the tracker only
     * once it is not already active.
     */
    public void initGoogleTracker() {
        if (!isGoogleTrackerActive()) {
            Log.d("GoogleTracker: init");
            TrackerParameterLoader parameters = new TrackerParameterLoader(this);
            EasyTracker.getTracker().setContext(this, parameters);

            //vendor analytics
            if (SupportUtils.isBlackberry()) {
                // Custom variable slot 1 marks sessions from BlackBerry devices.
                EasyTracker.getTracker().setCustomVar(1, "vendor", "blackberry", 1);
            }
            EasyTracker.getTracker().trackActivityStart(this);
        }
    }

    /**
     * Besides starting analytics, it hides the share action whenever the share configuration is
     * missing or disabled.
     */
    public void initComscore() {
        // hide share action
        Share shareConfig = API.getInstance().getShare();
        if (shareConfig == null || !shareConfig.isEnabled()) {
            mActionBar.hideAction(mShareAction);
        }

        Comscore comscoreConfig = API.getInstance().getComscore();
        if (comscoreConfig == null) {
            Log.d("ComScore configuration not found!");
            return;
        }
        Log.d("ComScore init: " + comscoreConfig.toString());
        // Census start errors are only logged, so the rest of startup continues.
        try {
            Census census = Census.getInstance();
            census.notifyStart(getApplicationContext(), comscoreConfig.getC2(), comscoreConfig.getSecretCode());
        } catch (Exception e) {
            Log.d("ComScore init error: " + e.getMessage());
        }
    }

    /**
     * Banners are shown only to non-subscribers; a subscriber loses any banners already on screen.
     * The video ad provider is then chosen in priority order: Google IMA, then YuMe if its
     * configuration is valid and its SDK starts, then Smartclip on Froyo or newer with a valid
     * configuration, then Brightroll, then a Mopub fullscreen ad; if none apply no provider is
     * set. Example: IMA invalid, YuMe init returns false, device at API 7 (below Froyo) skips
     * Smartclip, and a valid Brightroll configuration selects Brightroll.
     */
    public void initAds() {
        Log.d("ADS: init");

        if (!API.getInstance().isSubscriber()) {
            Log.d("MOPUB banner setup...");
            initBanners();
        } else {
            Log.d("MOPUB disabled for common subscriber...");
            destroyBanners(); // remove if visible
        }

        if (API.getInstance().getGoogleIma().isValidConfiguration()) {
            // set google ima ads
            getVideoHelper().getAdsHelper().init(Ads.PROVIDER_GOOGLE_IMA);
            Log.d("GoogleIma: initialized!");
        } else {
            boolean yumeInitialized = false;
            Yume yume = API.getInstance().getYume();
            if (yume.isValidConfiguration()) {
                mYumeInterface = YumeInterface.getInstance();
                mYumeInterface.setHomeView(this);
                YuMeAdParams params = new YuMeAdParams();
                params.adServerUrl = yume.getServer();
                params.domainId = yume.getDomain();
                params.qsParams = yume.getParams();

                // yumeInitialized stays false when the YuMe configuration is invalid, which sends
                // the choice on to the next providers.
                yumeInitialized = mYumeInterface.initYuMeSDK(params);
            }

            if (yumeInitialized) {
                // set yume ads
                getVideoHelper().getAdsHelper().init(Ads.PROVIDER_YUME);
                // The first YuMe ad is fetched ahead of time so it is ready when playback starts.
                mYumeInterface.prefetchAd();
                Log.d("Yume: initialized!");
            } else {
                Smartclip smartclip = API.getInstance().getSmartclip();
                // Smartclip is used only when the device is at Froyo or newer and its
                // configuration is valid; otherwise Brightroll and then Mopub are tried.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO || !smartclip.isValidConfiguration()) {
                    if (API.getInstance().getBrightroll().isValidConfiguration()) {
                        // set brightroll ads
                        getVideoHelper().getAdsHelper().init(Ads.PROVIDER_BRIGHTROLL);
                        Log.d("Brightroll: initialized!");
                    } else if (API.getInstance().getMopub().isFullscreenExists()) {
                        // set mopub ads
                        getVideoHelper().getAdsHelper().init(Ads.PROVIDER_MOPUB);
                        Log.d("Mopub: initialized!");
                    }
                } else {
                    // set smartclip ads
                    getVideoHelper().getAdsHelper().init(Ads.PROVIDER_SMARTCLIP);
                    Log.d("Smartclip: initialized!");
                }
            }
        }
    }

    /**
     * The DFP factory is preferred; when it reports itself disabled the Mopub factory is used
     * instead.
     */
    private BannerFactory createBannerFactory() {
        BannerFactory dfpBanner = new DfpBannerFactory(this);
        if (!dfpBanner.isEnabled()) {
            return new MopubBannerFactory(this);
        }
        return dfpBanner;
    }

    /**
     * Builds one banner view per configured banner; banners whose type has no holder are skipped
     * in initBanner.
     */
    private void initBanners() {
        mBannerFactory = createBannerFactory();
        List<Banner> banners = mBannerFactory.getBanners();
        for (Banner banner : banners) {
            initBanner(banner);
        }
    }

    private void initBanner(Banner banner) {
        ViewGroup holder = getBannerHolder(banner);
        if (holder == null) {
            Log.d("No view id for this banner type!");
            return;
        }

        BannerView bannerView = mBannerFactory.createBannerView(banner);

        // Clearing the holder first means each holder shows only the newest banner of its type.
        holder.removeAllViews();
        holder.addView(bannerView);
        bannerView.loadAd();

        // Kept in the list so setBannersVisible and destroyBanners can reach it later.
        mBanners.add(bannerView);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Media keys are offered to dispatchMediaKeyEvent first; a key it consumes never reaches
        // the normal dispatch, so onKeyDown does not see it.
        return dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Acts on every event that is not ACTION_UP, and does nothing before the action bar exists or
     * while the loading screen shows. It returns true for every listed key even when nothing
     * changed, so those keys are always consumed, and false for all others.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        if (mActionBar == null) {
            return false;
        }

        if (isLoadingScreen()) {
            return false;
        }

        boolean result = true;
        int keyCode = keyEvent.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Play/pause only flips when MediaController.togglesPlayback accepts this key for
                // the current playing state.
                if (MediaController.togglesPlayback(keyCode, getVideoHelper().isPlaying())) {
                    getVideoHelper().togglePlayPause();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                getChannelHelper().changeChannelByKeyboard(keyCode);
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Fast forward seeks forward and rewind seeks backward.
                boolean isNextClick = (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                getVideoHelper().seekNext(isNextClick);
                break;
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                // Zoom keys switch fullscreen only on large screens and only while video is
                // playing.
                if (ScreenHelper.isLargeScreen() && getVideoHelper().isPlaying()) {
                    getVideoHelper().toggleFullscreen();
                }
                break;
            case KeyEvent.KEYCODE_GUIDE:
                getChannelHelper().showTvGuide();
                break;
            case KeyEvent.KEYCODE_DVR:
                if (mRecordingsAction != null) {
                    mRecordingsAction.performAction(null);
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * GONE rather than INVISIBLE, so hidden banners give up their layout space.
     */
    public void setBannersVisible(boolean visible) {
        if (!mBanners.isEmpty()) {
            for (BannerView bannerView : mBanners) {
                setBannerVisible(bannerView, visible);
            }
        }
    }

    private void setBannerVisible(BannerView bannerView, boolean visible) {
        if (bannerView != null) {
            if (visible) {
                bannerView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list is replaced with a new empty one after the loop, rather than cleared while being
     * iterated.
     */
    private void destroyBanners() {
        if (!mBanners.isEmpty()) {
            Log.d("Destroy banners");
            for (BannerView bannerView : mBanners) {
                destroyBanner(bannerView);
            }
            mBanners = new ArrayList<BannerView>();
        }
    }

    /**
     * The view is destroyed before being detached from its parent; the log line runs only when it
     * had no ViewGroup parent.
     */
    private void destroyBanner(BannerView view) {
        Log.d("Try to destroy banner: " + view);
        view.destroy();
        ViewParent holder = view.getParent();
        if (holder != null && holder instanceof ViewGroup) {
            ((ViewGroup) holder).removeView(view);
        } else {
            Log.d("Banner destroyed!");
        }
    }

    /**
     * Maps the banner type to its holder view: header, footer and channel-list top are supported,
     * any other type returns null, and findViewById also returns null if the layout lacks that
     * holder.
     */
    private ViewGroup getBannerHolder(Banner banner) {
        Banner.BannerType type = banner.getType();

        int holderId = 0;
        if (type == Banner.BannerType.HEADER) {
            holderId = R.id.banner_header_holder;
        } else if (type == Banner.BannerType.FOOTER) {
            holderId = R.id.banner_footer_holder;
        } else if (type == Banner.BannerType.CHANNELS_TOP) {
            holderId = R.id.banner_channels_top_holder;
        } else {
            return null;
        }

        return (ViewGroup) findViewById(holderId);
    }

    public ChannelHelper getChannelHelper() {
        if (mChannelHelper == null) {
            mChannelHelper = new ChannelHelper();
        }
        return mChannelHelper;
    }

    public VideoHelper getVideoHelper() {
        if (mVideoHelper == null) {
            mVideoHelper = new VideoHelper();
        }
        return mVideoHelper;
    }

    /**
     * Called from init before the action bar is used; it finds every holder view, registers the
     * keyboard-detecting layout listener and sets the loading screen's initial state.
     */
    private void initView() {
        View androidTemplateRoot = findViewById(android.R.id.content);
        // The window's root view, whose height minus the activity root's height gives the keyboard
        // estimate in onGlobalLayout.
        mRootView = androidTemplateRoot.getRootView();
        mActivityRootView = findViewById(R.id.main_activity_root);

        if (mActivityRootView != null) {
            ViewTreeObserver vto = mActivityRootView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(this);
            }
        }

        // root layouts
        mActivityHolder = (LinearLayout) findViewById(R.id.activity_main_holder);
        mLoadingHolder = (RelativeLayout) findViewById(R.id.activity_main_loading);

        // show app version
        TextView version = (TextView) findViewById(R.id.activity_main_loading_version);
        if (version != null) {
            String appVersion = CalveZoTV.getVersion();
            if (API.isAndroidDebug) {
                // Debug builds get a " (DEV)" suffix on the version line, for example "1.2 (DEV)".
                appVersion = appVersion + " (DEV)";
            }
            version.setText(getString(R.string.about_version) + " " + appVersion);
        }

        // Must run after mActivityHolder and mLoadingHolder are found, since it reads and changes
        // their visibility.
        updateLoadingState();

        // content layouts
        mActionBarHolder = (RelativeLayout) findViewById(R.id.actionbar_holder);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mVideoHolder = (LinearLayout) findViewById(R.id.video_holder);
        mVideoHolderSeparator = findViewById(R.id.video_holder_separator);

        initActionBar();
    }

    /**
     * The logout and seek actions are added but hidden at once; the output-device action exists
     * only when UPnP is supported, so mSearchForOutputDevicesAction stays null otherwise.
     */
    private void initActionBar() {
        mActionBar.setHomeLogo(R.drawable.logo);
        // At most three actions show as buttons on the bar.
        mActionBar.setMaxActionButtons(3);

        // init of action bar
        mLoginAction = LoginAction.getLoginAction(getContext(), new Intent(getContext(), LoginActivity.class));
        mLogoutAction = new LogoutAction(getContext().getString(R.string.activity_logout), getInstance());
        mAboutAction = new AboutAction(getContext(), new Intent(getContext(), AboutActivity.class));
        mSubscriptionsAction = new SubscriptionsAction(getContext());
        mRecordingsAction = new RecordingsAction(getContext(), new Intent(getContext(), RecordingsActivity.class));
        mShareAction = new ShareAction(getContext());
        mSearchAction = new SearchAction(mActionBar, getContext().getString(R.string.widget_search_hint));
        mSeekAction = new SeekAction(this);

        if (OutputDeviceController.UPNP_SUPPORTED) {
            mSearchForOutputDevicesAction = new SearchForOutputDevicesAction(getString(R.string.upnp_action_bar_menu_button),
                    R.drawable.actionbar_choose_output, getVideoHelper());
        }

        mActionBar.addAction(mSearchAction);
        mActionBar.addAction(mShareAction);
        mActionBar.addAction(mAboutAction);
        mActionBar.addAction(mSubscriptionsAction);
        mActionBar.addAction(mRecordingsAction);
        mPreferencesAction = new PreferencesAction(getContext(), new Intent(getContext(), PreferencesActivity.class));
        mActionBar.addAction(mPreferencesAction);

        if (mSearchForOutputDevicesAction != null) {
            mActionBar.addAction(mSearchForOutputDevicesAction);
        }

        mActionBar.addAction(mLoginAction);
        mActionBar.addAction(mLogoutAction);
        mActionBar.hideAction(mLogoutAction);
        mActionBar.addAction(mSeekAction);
        mActionBar.hideAction(mSeekAction);
        mActionBar.setOnTitleClickListener(mTitleClickListener);
    }

    public ActionBar getActionBarHelper() {
        return mActionBar;
    }

    /**
     * Each mode sets one flag and clears the opposite one, so the FULLSCREEN and
     * FORCE_NOT_FULLSCREEN flags are never both set; requestLayout makes the content take the new
     * window size.
     */
    private void setWindowFullscreenMode(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View rootView = findViewById(Window.ID_ANDROID_CONTENT);
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    /**
     * Returns at once when already fullscreen, so repeated calls are harmless. Otherwise it locks
     * landscape, hides the status bar, action bar, channel list and banners, and stretches the
     * video holder over the whole content area.
     */
    public void showPlayer() {
        if (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN) {
            return;
        }
        Log.d("MainActivity: showPlayer()");

        setWindowFullscreenMode(true);
        // Sensor landscape, which allows either landscape side, is used on Gingerbread and newer;
        // older versions get fixed landscape.
        setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Honeycomb.hideStatusBar(mRootView);

        getVideoHelper().setState(VideoHelper.STATE_FULLSCREEN);
        mSearchAction.hideKeyboard();
        mActionBarHolder.setVisibility(View.GONE);
        getChannelHelper().setChannelListVisibility(View.GONE);
        getVideoHelper().showPlayerInfo(false);

        mVideoHolderSeparator.setVisibility(View.GONE);
        mVideoHolder.setVisibility(View.VISIBLE);
        mVideoHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        setBannersVisible(false);
    }

    /**
     * Reverses showPlayer and does nothing unless fullscreen. Small screens get their orientation
     * unlocked and playback suspended; the new state is VISIBLE on big screens and HIDDEN
     * otherwise, and updateViewState then lays out the video holder to match.
     */
    public void hidePlayer() {
        if (getVideoHelper().getState() != VideoHelper.STATE_FULLSCREEN) {
            return;
        }
        Log.d("MainActivity: hidePlayer()");

        setWindowFullscreenMode(false);
        getVideoHelper().hideAllControls();
        if (!ScreenHelper.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        Honeycomb.showStatusBar(mRootView);

        if (!ScreenHelper.isLargeScreen()) {
            getVideoHelper().suspend();
        }

        if (ScreenHelper.isBig()) {
            getVideoHelper().setState(VideoHelper.STATE_VISIBLE);
        } else {
            getVideoHelper().setState(VideoHelper.STATE_HIDDEN);
        }
        mActionBarHolder.setVisibility(View.VISIBLE);
        getChannelHelper().setChannelListVisibility(View.VISIBLE);
        updateViewState();

        setBannersVisible(true);
    }

    public int getPlayAfterTvguide() {
        return mPlayAfterTvguide;
    }

    public void setPlayAfterTvguide(int value) {
        mPlayAfterTvguide = value;
    }

    public String getPlayDvr() {
        return mPlayDvr;
    }

    public int getPlayDvrId() {
        return mPlayDvrId;
    }

    public String getDvrTitle() {
        return mDvrTitle;
    }

    public boolean getUseSpecifiedOutputDevice() {
        return mUseSpecifiedOutputDevice;
    }

    /**
     * Setting an id of 0 with empty strings is how init and onActivityResult clear a pending DVR
     * playback.
     */
    public void setPlayDvr(int id, String title, String value, boolean useSpecifiedOutputDevice) {
        mPlayDvrId = id;
        mDvrTitle = title;
        mPlayDvr = value;
        mUseSpecifiedOutputDevice = useSpecifiedOutputDevice;
    }

    /**
     * Skipped in fullscreen so a rotation or config change keeps the player fullscreen; otherwise
     * big screens show the video beside the list and other screens hide it.
     */
    private void loadConfigurationState() {
        if (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN) {
            return;
        }
        if (ScreenHelper.isBig()) {
            getVideoHelper().setState(VideoHelper.STATE_VISIBLE);
        } else {
            getVideoHelper().setState(VideoHelper.STATE_HIDDEN);
        }
        updateViewState();
    }

    /**
     * Each branch swaps the two holders only when the target holder is currently GONE, so calling
     * it again in the same state changes nothing.
     */
    public void updateLoadingState() {
        if (isShowLoadingScreen() && mLoadingHolder.getVisibility() == View.GONE) {
            mActivityHolder.setVisibility(View.GONE);
            mLoadingHolder.setVisibility(View.VISIBLE);
        }
        if (!isShowLoadingScreen() && mActivityHolder.getVisibility() == View.GONE) {
            mLoadingHolder.setVisibility(View.GONE);
            mActivityHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false before initView has found the loading holder, so early key events are not
     * blocked by this check.
     */
    public boolean isLoadingScreen() {
        return mLoadingHolder != null && mLoadingHolder.getVisibility() == View.VISIBLE;
    }

    /**
     * The title is shown only on large screens or in landscape. A VISIBLE player gets a zero-width
     * holder weighted 0.7 plus the separator; HIDDEN removes the holder; fullscreen leaves the
     * holder layout untouched apart from hiding the separator.
     */
    private void updateViewState() {
        if (ScreenHelper.isLargeScreen() || ScreenHelper.isLandScape()) {
            mActionBar.setTitle(getString(R.string.app_title));
        } else {
            mActionBar.setTitle("");
        }

        int playerState = getVideoHelper().getState();
        getVideoHelper().hideAllControls();

        mVideoHolderSeparator.setVisibility(View.GONE);
        if (playerState == VideoHelper.STATE_VISIBLE) {
            mVideoHolder.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 0.7f));
            mVideoHolder.setVisibility(View.VISIBLE);
            mVideoHolderSeparator.setVisibility(View.VISIBLE);
        }
        if (playerState == VideoHelper.STATE_HIDDEN) {
            mVideoHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // handle device back button
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN) {
                hidePlayer();
                if (!ScreenHelper.isLargeScreen()) {
                    // On small screens leaving fullscreen also hides any showing ad.
                    getVideoHelper().getAdsHelper().hide();
                }
            } else {
                getChannelHelper().showExitDialog();
            }
        } else {
            // skip events when loading data in progress
            if (mActionBar == null || isLoadingScreen()) {
                // While loading, menu and search keys go straight to the default handling.
                return super.onKeyDown(keyCode, event);
            }
            // handle device menu button
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.d("MainActivity: keydown showMenu()");
                mActionBar.showMenu();
            }
            // handle device search button
            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN &&
                    mSearchAction != null && getVideoHelper().getState() != VideoHelper.STATE_FULLSCREEN) {
                Log.d("MainActivity: keydown search");
                if (mSearchAction.isOpened()) {
                    mSearchAction.hideSearchDialog();
                } else {
                    mActionBar.startAction(mSearchAction);
                }
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        EasyTracker.getTracker().trackActivityRetainNonConfigurationInstance();
        // The returned task is what getAsyncTaskManager hands to the next instance through
        // getLastCustomNonConfigurationInstance.
        return getAsyncTaskManager().retainTask();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the system delivers a configuration change instead of recreating the activity, the
        // player layout is recomputed for the new screen.
        loadConfigurationState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity: onStart()");

        // The wifi listener is attached here and again in onResume because onPause and onStop
        // remove it.
        if (mWifiReceiver != null) {
            mWifiReceiver.setWifiListener(mWifiListener);
        }

        Log.d("Start location checker...");
        LocationReceiver.setListener(mLocationListener);
        LocationReceiver.startLocationPoller(getContext());

        // Shows the wifi dialog if the channel list is loaded and wifi is off.
        checkWifi();

        if (isGoogleTrackerActive()) {
            Log.d("GoogleTracker track start");
            EasyTracker.getTracker().trackActivityStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity: onResume()");

        if (mWifiReceiver != null) {
            mWifiReceiver.setWifiListener(mWifiListener);
        }
        LocationReceiver.setListener(mLocationListener);

        // Task results are accepted again after being disabled in onPause.
        getAsyncTaskManager().setEnabled(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("MainActivity: onWindowFocusChanged()");

        // Only the first focus gain after onPause does this; the 500 ms delay lets the window
        // settle before the player continues.
        if (mLocked && hasFocus) {
            mLocked = false;
            getAsyncTaskManager().setEnabled(true);

            // continue player logic after activity is started
            getAsyncHandler().postDelayed(new Runnable() {
                public void run() {
                    getVideoHelper().activityOnStart();
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity: onPause()");

        // Marks the activity so onWindowFocusChanged knows to restart the player.
        mLocked = true;

        // fully pause player logic
        getVideoHelper().activityOnPause();

        if (mWifiReceiver != null) {
            mWifiReceiver.removeWifiListener(mWifiListener);
        }

        LocationReceiver.setListener(null);

        // Task completion is disabled while paused; onResume and onWindowFocusChanged turn it back
        // on.
        getAsyncTaskManager().setEnabled(false);
    }

    @Override
    protected void onStop() {
        Log.d("MainActivity: onStop()");

        if (mWifiReceiver != null) {
            mWifiReceiver.removeWifiListener(mWifiListener);
        }

        LocationReceiver.setListener(null);

        // The player is told to stop before super.onStop, and the tracker stop is reported after
        // it.
        getVideoHelper().activityOnStop();

        if (mSearchAction != null) {
            mSearchAction.hideKeyboard();
        }
        super.onStop();

        if (isGoogleTrackerActive()) {
            Log.d("GoogleTracker track stop");
            EasyTracker.getTracker().trackActivityStop(this);
        }
        getAsyncTaskManager().setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        Log.d("MainActivity: onDestroy()");
        // YuMe shutdown and banner destruction share one try block, so any exception from either
        // is only logged.
        try {
            if (mYumeInterface != null) {
                mYumeInterface.deInitYuMeSDK();
                mYumeInterface.cleanUp();
                Log.d("Yume destroyed!");
            }

            destroyBanners(); // destroy each banner view
        } catch (Exception e) {
            Log.d("YumeDeInit: " + e.getMessage());
        }

        if (mAsyncHandler != null) {
            // Removes every pending runnable and message on the shared handler, such as the
            // refresh timer, delayed reloads and TaskReader runs, so none of them reaches this
            // activity after it is destroyed.
            mAsyncHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The progress dialog is made cancelable again; the task itself is read 10 ms later on the
     * handler, so handling runs after this callback has returned.
     */
    public void onTaskComplete(Task task) {
        setAsyncDialogCancelable(true);
        if (task == null) {
            Log.d("Main onTaskComplete: null");
        } else {
            Log.d("MainActivity: onTaskComplete => " + task.getCommandName());
            getAsyncHandler().postDelayed(new TaskReader(task), 10);
        }
    }

    /**
     * Keyboard detection: the delta is the window root height minus the activity root height.
     * Example: root 1280 and activity 1230 give 50; when the keyboard opens and the activity
     * shrinks to 730 the delta becomes 550, |50 - 550| = 500 is above 150, so a change is reported
     * with visible = (550 > 150) = true. Small shifts of 150 px or less are ignored.
     */
    public void onGlobalLayout() {
        if (mRootView == null || mActivityRootView == null) {
            return;
        }

        int heightDelta = mRootView.getHeight() - mActivityRootView.getHeight();
        boolean keyboardVisibilityChanged = false;
        if (mLastKeyboardHeight != heightDelta && (Math.abs(mLastKeyboardHeight - heightDelta) > SYSTEM_KEYBOARD_HEIGHT)) {
            keyboardVisibilityChanged = true;
        }

        mLastKeyboardHeight = heightDelta;

        if (keyboardVisibilityChanged) {
            boolean keyboardVisible = (heightDelta > SYSTEM_KEYBOARD_HEIGHT);
            onKeyboardVisibilityChanged(keyboardVisible);
        }
    }

    /**
     * Banners hide while the keyboard is open and return when it closes, except in fullscreen,
     * where showPlayer already hid them.
     */
    private void onKeyboardVisibilityChanged(boolean visible) {
        if (getVideoHelper().getState() != VideoHelper.STATE_FULLSCREEN) {
            setBannersVisible(!visible);
        }
    }

    /**
     * Schedules one refresh attempt 1800 * 1000 ms (30 minutes) from now.
     */
    public void setRefreshChannelListInterval() {
        getAsyncHandler().postDelayed(new Runnable() {
            public void run() {
                tryRefreshChannelList();
            }
        }, 1800 * 1000);
    }

    /**
     * The refresh is postponed another 30 minutes while the list is not loaded, video is playing,
     * tasks are disabled or a task is running; otherwise the init request reloads the channels.
     */
    public void tryRefreshChannelList() {
        if (!getChannelHelper().isChannelListLoaded() || getVideoHelper().isPlaying() ||
                !getAsyncTaskManager().isEnabled() || getAsyncTaskManager().isWorking()) {
            // set next check
            setRefreshChannelListInterval();
        } else {
            getChannelHelper().sendInitRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All redirect and pending-playback values are reset first, so they only ever reflect the
        // result being handled now.
        mRedirectToSubscription = false;
        mRedirectToFreeChannel = 0;
        setPlayAfterTvguide(0);
        setPlayDvr(0, "", "", false);

        if (requestCode == ACTIVITY_REQUEST_TVGUIDE && resultCode == ACTIVITY_RESULT_OK &&
            data != null) {
            // A channel id of 0 or less from the TV guide leaves nothing to play.
            int channelId = data.getIntExtra("channel", 0);
            if (channelId > 0) {
                setPlayAfterTvguide(channelId);
            }
        }

        if (requestCode == ACTIVITY_REQUEST_LOGIN && resultCode == ACTIVITY_RESULT_OK &&
            data != null && data.getBooleanExtra("logged", false)) {

            // reload user info after success login
            getChannelHelper().updateLoginButton();
            getVideoHelper().setPlayAfterPause(false);

            // redirect to subscription
            if (data.getBooleanExtra("redirectToSubscription", false)) {
                mRedirectToSubscription = true;
            } else if (data.getIntExtra("redirectToFreeChannel", 0) > 0) {
                mRedirectToFreeChannel = data.getIntExtra("redirectToFreeChannel", 0);
            }

            // reload channels after login
            getAsyncHandler().postDelayed(new Runnable() {
                public void run() {
                    getChannelHelper().sendInitRequest();
                }
            }, 1000);
        }
        // A confirmed subscription screen leads to login with beforeSubscription set; its result
        // comes back here under ACTIVITY_REQUEST_LOGIN.
        if (requestCode == ACTIVITY_REQUEST_SUBSCRIPTIONS && resultCode == ACTIVITY_RESULT_OK) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("beforeSubscription", true);
            startActivityForResult(intent, ACTIVITY_REQUEST_LOGIN);
        }
        if (requestCode == ACTIVITY_REQUEST_RECORDINGS && resultCode == ACTIVITY_RESULT_OK && data != null) {
            int id = data.getIntExtra("dvrId", 0);
            String value = data.getStringExtra("playDvr");
            boolean useSpecifiedOutputDevice = data.getBooleanExtra("useSpecifiedOutputDevice", false);
            String title = data.getStringExtra("dvrTitle");

            // The DVR is queued only when the returned playback value is non-empty; null or empty
            // keeps the cleared state.
            if (value != null && value.length() > 0) {
                setPlayDvr(id, title, value, useSpecifiedOutputDevice);
            }
        }

        // After the ad activity finishes, the channel stored in the ads helper gets its info
        // requested 1.5 s later through ChannelInfoRunnable; a channel of 0 or less does nothing.
        if (requestCode == Ad.REQUEST_CODE_ACTIVITY_COMPLETED) {
            int channel = getVideoHelper().getAdsHelper().getChannel();
            if (channel > 0) {
                getAsyncHandler().postDelayed(new ChannelInfoRunnable(channel), 1500);
            }
        }
    }

    public void playChannel(int channelId) {
        playChannel(channelId, null);
    }

    /**
     * Returns at once if the wifi check fails. When the player is remote, the channel does not
     * allow UPnP and the requested device is not local, the user is asked whether to play locally
     * and a yes starts it on a new LocalOutputDevice; otherwise playback starts on the given
     * device, which is null from the one-argument overload.
     */
    public void playChannel(final int channelId, IOutputDevice outputDevice) {
        Log.d("MainActivity: playChannel => " + channelId);
        if (!checkWifi()) {
            return;
        }

        if (mSearchAction != null) {
            mSearchAction.hideKeyboard();
        }

        final Channel channel = CalveZoTV.getChannel(channelId);

        if (getVideoHelper().isPlayerRemote() && !channel.isUpnpEnabled() && !(outputDevice instanceof LocalOutputDevice)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(R.string.upnp_video_sharing);

            StringBuilder message = new StringBuilder();

            message.append(getResources().getString(R.string.upnp_video_sharing_is_not_allowed)).append("\n\n")
                    .append(getResources().getString(R.string.upnp_video_question_play_locally));

            alertDialogBuilder.setMessage(message.toString());

            alertDialogBuilder.setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Small screens switch to fullscreen before playback starts; big screens play
                    // beside the list.
                    if (!ScreenHelper.isBig()) {
                        showPlayer();
                    }

                    getChannelHelper().setChannelSelectionDelay(channelId);
                    googleSendShowChannel(channelId);
                    getVideoHelper().start(channelId, new LocalOutputDevice(MainActivity.this));
                }
            });

            alertDialogBuilder.setNegativeButton(R.string.buttons_close, null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {

            if (!ScreenHelper.isBig()) {
                showPlayer();
            }

            getChannelHelper().setChannelSelectionDelay(channelId);
            googleSendShowChannel(channelId);
            getVideoHelper().start(channelId, outputDevice);
        }
    }

    public void playChannel(String value) {
        playChannel(value, null);
    }

    /**
     * Plays a DVR value; the analytics event uses getPlayDvrId, so setPlayDvr should be called
     * before this to report the right id.
     */
    public void playChannel(String value, IOutputDevice outputDevice) {
        Log.d("MainActivity: playChannel => " + value);
        if (!checkWifi()) {
            return;
        }

        if (mSearchAction != null) {
            mSearchAction.hideKeyboard();
        }
        if (!ScreenHelper.isBig()) {
            showPlayer();
        }
        googleSendShowDvr(getPlayDvrId());
        getVideoHelper().start(value, outputDevice);
    }

    /**
     * The guide's result comes back in onActivityResult under ACTIVITY_REQUEST_TVGUIDE.
     */
    public void showTvGuide(int channelId, String channelTitle) {
        Intent intent = new Intent(getContext(), TvGuideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("channel_id", channelId);
        bundle.putString("channel_title", channelTitle);
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTIVITY_REQUEST_TVGUIDE);
    }

    public void showVod(Channel channel) {
        String url = channel.getVodUrl();
        CalveZoTV.toBrowser(getContext(), url);
    }

    /**
     * Wifi is required only once the channel list is loaded; before that, or without a wifi
     * receiver, it returns true. A false result also shows the wifi dialog.
     */
    private boolean checkWifi() {
        boolean wifi = true;
        if (getChannelHelper().isChannelListLoaded()) {
            if (mWifiReceiver != null) {
                wifi = mWifiReceiver.getStatus();
                if (!wifi) {
                    showWifiDialog();
                }
            }
        }
        return wifi;
    }

    /**
     * Used by the wifi dialog's OK button: channels are reloaded, and playback resumes only if it
     * was running when the dialog appeared and the player is still visible or fullscreen.
     */
    private void resumeAfterWifiError() {
        getChannelHelper().loadChannelsData();
        if (mPlayAfterWifi && (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN ||
                getVideoHelper().getState() == VideoHelper.STATE_VISIBLE)) {
            getVideoHelper().resume();
        }
    }

    /**
     * Records whether video was playing, then always stops it; the player state is cleared only
     * when nothing was playing, so a running stream can be resumed later. Any earlier dialog is
     * dismissed so at most one shows.
     */
    public void showWifiDialog() {
        Log.d("MainActivity: showWifiDialog()");
        mPlayAfterWifi = false;
        if (getVideoHelper().isPlaying()) {
            mPlayAfterWifi = true;
        }
        getVideoHelper().stop();
        if (!mPlayAfterWifi) {
            getVideoHelper().clearPlayerState();
        }

        if (mWifiDialog != null) {
            mWifiDialog.dismiss();
            mWifiDialog = null;
        }

        try {
            mWifiDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.wifi_notconnected_title)
                    .setMessage(R.string.wifi_notconnected_message)
                    .setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK turns the wifi checker off before resuming; Cancel closes the
                            // activity; back cannot dismiss the dialog.
                            WifiStateReceiver.setCheckerEnabled(false);
                            resumeAfterWifiError();
                        }
                    })
                    .setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("showWifiDialog(): " + e.getMessage());
        }
    }

    /**
     * Tracking is active only when both the server configuration and the tracker itself are
     * enabled.
     */
    public static boolean isGoogleTrackerActive() {
        return API.getInstance().isGoogleTrackerEnabled() &&
                EasyTracker.getTracker().isEnabled();
    }

    /**
     * Sent only for a known channel with an id above 0 and a non-empty title; for example id 12
     * titled "News" gives the label "News (12)" with value 12.
     */
    public static void googleSendShowChannel(int channelId) {
        Channel channel = CalveZoTV.getChannel(channelId);
        if (channel != null && channel.getId() > 0) {
            String channelTitle = channel.getTitle();
            if (channelTitle != null && channelTitle.length() > 0) {
                try {
                    EasyTracker.getTracker().trackEvent("Channels", "Clicked", channelTitle + " (" + channelId + ")", channelId);
                } catch (Exception e) {
                    Log.d("googleSendShowChannel: " + e.getMessage());
                }
            }
        }
    }

    /**
     * For id 7 this sends action "7", label "Dvr: 7" and value 7.
     */
    public static void googleSendShowDvr(int id) {
        try {
            EasyTracker.getTracker().trackEvent("Show dvr", Integer.toString(id), "Dvr: " + id, id);
        } catch (Exception e) {
            Log.d("googleSendShowDvr: " + e.getMessage());
        }
    }

    /**
     * Group rows get no menu; child rows get the channel menu, with play-with shown only when UPnP
     * is supported and the TV guide entry shown only when the channel has one.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ExpandableListView.ExpandableListContextMenuInfo contextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(contextMenuInfo.packedPosition);

        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            return;
        }
        
        getMenuInflater().inflate(R.menu.channels_context_menu, menu);

        MenuItem playWithItem = menu.findItem(R.id.menu_context_channels_play_with);
        if (playWithItem != null) {
            playWithItem.setVisible(OutputDeviceController.UPNP_SUPPORTED);
        }

        MenuItem item = menu.findItem(R.id.menu_context_channels_tvguide);
        //set state of tvguide button
        if (item != null) {
            final Channel channel = getContextMenuChannel((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo());
            if (channel != null) {
                item.setVisible(channel.isHasTvGuide());
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // A null channel, from a missing adapter or a non-child row, makes the selection
        // unhandled.
        final Channel channel = getContextMenuChannel((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo());

        if (channel == null) {
            Log.d("ContextInfo cant get channel object");
            return false;
        } else if (itemId == R.id.menu_context_channels_play) {
            playChannel(channel.getId());
            return true;
        } else if (itemId == R.id.menu_context_channels_play_with) {

            // Playback is stopped before the device chooser opens; the chosen device is then
            // passed to playChannel, which can still offer local playback.
            VideoHelper videoHelper = getVideoHelper();

            if(videoHelper.isPlaying()) {
                videoHelper.stop();
            }

            OutputDeviceController.getInstance().chooseOutputDevice(this, new IOnOutputDeviceChangeListener() {
                @Override
                public void onOutputDeviceChange(IOutputDevice outputDevice) {
                    playChannel(channel.getId(), outputDevice);
                }
            }, channel.isUpnpEnabled());

            return true;
        } else if (itemId == R.id.menu_context_channels_tvguide) {
            showTvGuide(channel.getId(), channel.getTitle());
            return true;
        }

        return false;
    }

    /**
     * Returns null for a null info, a non-child row, negative positions or a missing adapter; an
     * exception while reading the adapter is logged and null returned.
     */
    private Channel getContextMenuChannel(ExpandableListView.ExpandableListContextMenuInfo menuInfo) {
        if (menuInfo == null) {
            Log.d("ContextInfo is null");
            return null;
        }

        int type = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);

        if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            Log.d("ContextInfo position type is not child");
            return null;
        }

        int groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);
        if (groupPosition < 0 || childPosition < 0) {
            Log.d("ContextInfo cant get group or child position");
            return null;
        }

        Channel channel = null;
        try {
            ChannelHelper channelHelper = getChannelHelper();
            ChannelsAdapter adapter = channelHelper.getAdapter();
            if (adapter == null) {
                Log.d("ContextInfo cant get channels adapter");
                return null;
            }

            channel = adapter.getChild(groupPosition, childPosition);
        } catch (Exception e) {
            Log.d("ContextInfo error: " + e.getMessage());
        }

        return channel;
    }

    /**
     * Runs after an ad activity completes: like playChannel it hides the keyboard and goes
     * fullscreen on small screens, but it requests channel info instead of starting playback
     * directly.
     */
    private class ChannelInfoRunnable implements Runnable {
        private int mChannel;

        public ChannelInfoRunnable(int channel) {
            mChannel = channel;
        }

        public void run() {
            if (mChannel > 0) {
                if (mSearchAction != null) {
                    mSearchAction.hideKeyboard();
                }

                if (!ScreenHelper.isBig()) {
                    showPlayer();
                }

                googleSendShowChannel(mChannel);
                getVideoHelper().sendChannelInfoRequest(mChannel);
            }
        }
    }

    /**
     * Routes a finished task by command name; each name is checked separately and unknown names
     * are ignored. Logout is handled only when its task was not cancelled.
     */
    private class TaskReader implements Runnable {
        private Task mTask = null;

        public TaskReader(Task task) {
            mTask = task;
        }

        public void run() {
            if (mTask == null) {
                return;
            }

            // read data
            if (mTask.getCommandName().equals("Init")) {
                getChannelHelper().onInit(mTask);
            }
            if (mTask.getCommandName().equals("ChannelInfo")) {
                getVideoHelper().onChannelInfo(mTask);
            }
            if (mTask.getCommandName().equals("RecordRequest")) {
                getVideoHelper().onRecordRequest(mTask);
            }
            if (mTask.getCommandName().equals("ChannelInfoDebug")) {
                getVideoHelper().onChannelInfoDebug(mTask);
            }
            if (mTask.getCommandName().equals("BrokenChannel")) {
                getVideoHelper().onBrokenChannel(mTask);
            }
            if (mTask.getCommandName().equals("Logout") && !mTask.isCancelled()) {
                getChannelHelper().onLogout();
            }
        }
    }

    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            startActivity(new Intent(getContext(), AboutActivity.class));
        }
    };

    /**
     * With wifi back, it acts only if the wifi dialog is showing: it dismisses it, reloads
     * channels and resumes playback as resumeAfterWifiError does, but leaves the checker enabled.
     * Losing wifi shows the dialog only when nothing is playing.
     */
    private WifiStateReceiver.WifiListener mWifiListener = new WifiStateReceiver.WifiListener() {
        @Override
        public void onWifiStateChanged(boolean enabled) {
            Log.d("WifiStateChanged => " + enabled);
            try {
                if (enabled) {
                    if (mWifiDialog != null && mWifiDialog.isShowing()) {
                        mWifiDialog.dismiss();
                        mWifiDialog = null;
                        getChannelHelper().loadChannelsData();
                        if (mPlayAfterWifi && (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN ||
                                getVideoHelper().getState() == VideoHelper.STATE_VISIBLE)) {
                            getVideoHelper().resume();
                        }
                    }
                } else {
                    if (getVideoHelper().isPlaying()) {
                        Log.d("Player is active, skip wifi dialog...");
                    } else {
                        showWifiDialog();
                    }
                }
            } catch (Exception e) {
                Log.d("onWifiStateChanged: " + e.getMessage());
            }
        }
    };

    /**
     * Reloads the channel list once per process when a valid location arrives, the list is loaded,
     * nothing plays and no task runs; the flag is cleared before the 1 s delayed toast and reload,
     * so later updates are ignored.
     */
    private LocationReceiver.LocationListener mLocationListener = new LocationReceiver.LocationListener() {
        @Override
        public void onLocationUpdate() {
            if (mUpdateLocationOnStart && API.getInstance().getLocation().isValid() &&
                getChannelHelper().isChannelListLoaded() && !getVideoHelper().isPlaying()
                    && !getAsyncTaskManager().isWorking()) {
                Log.d("Update channel list by new location");

                mUpdateLocationOnStart = false;
                getAsyncHandler().postDelayed(new Runnable() {
                    public void run() {
                        Toast.makeText(getContext(), getContext().getString(R.string.main_location_reload), Toast.LENGTH_LONG)
                                .show();
                        getChannelHelper().sendInitRequest();
                    }
                }, 1000);
            }
        }
    };
}
