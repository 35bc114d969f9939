/*
 * Shows playback controls for a VideoViewExt in a floating application-panel window that is sized
 * and placed exactly over an anchor view, and switches it with a separate loading panel. The
 * controller, when not inflated from XML, makes its own window whose content is this FrameLayout;
 * setAnchorView and setAnchorLoadingView decide which inflated layout is its child, and show or
 * showLoading add the window's decor view to the WindowManager. The two panels never show
 * together: showLoading hides the controls first, and show does nothing while loading is shown.
 * While the controls show, a handler hides them after a timeout, and MediaPlayerStateNotifier
 * polls the player once a second to refresh the timebar, volume bar and play/pause icon. Key and
 * touch input toggle playback, change volume, close the player or ask for fullscreen.
 */
package com.calvezo.app.widget.MediaController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.mediaplayer.DataSource;
import com.calvezo.app.mediaplayer.IMediaPlayer;
import com.calvezo.app.upnp.IOnOutputDeviceChangeListener;
import com.calvezo.app.upnp.OutputDeviceController;
import com.calvezo.app.util.support.Honeycomb;
import com.calvezo.app.util.support.SupportScaleGestureDetector;
import com.calvezo.app.util.support.SupportUtils;
import com.calvezo.app.widget.Segmented.SegmentedRadioGroup;
import com.calvezo.app.widget.TimebarView;
import com.calvezo.app.widget.VerticalProgressBar;
import com.calvezo.app.widget.VerticalSeekBar;
import com.calvezo.app.widget.VideoViewExt;
import com.calvezo.upnp.model.device.IOutputDevice;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Call setMediaPlayer before setAnchorView when the layout has a volume bar, because
 * initControllerView reads the player's volume. Call setAnchorView before show, since show and
 * hide do nothing to the window while no anchor is set.
 */
public class MediaController extends FrameLayout {
	/**
	 * Window made by getPolicyWindow; this FrameLayout is its content view, so swapping children
	 * here changes what the floating window shows.
	 */
	private Window mWindow;
	private WindowManager mWindowManager;
	private Context mContext;
	private VideoViewExt mPlayer;
	private MediaPlayerStateNotifier mMediaPlayerStateNotifier;
	/**
	 * mDecor and mDecorLoading hold the same decor view of mWindow. Which layout it shows depends
	 * on whether setAnchorView or setAnchorLoadingView last filled this FrameLayout.
	 */
	private View mDecor;
    private View mDecorLoading;
    /**
     * Root of the most recently inflated layout, or this when inflated from XML. The loading
     * layout also overwrites it; updatePausePlay and updateRecordButton return early while it is
     * null.
     */
    private View mRoot;
	private View mControllerView;
    private View mControllerLoadingView;
	/**
	 * View whose on-screen position and size the control window copies.
	 */
	private View mAnchor;
    private View mAnchorLoading;
	/**
	 * True from a show that added the window until the next hide removes it.
	 */
	private boolean mShowing;
	/**
	 * Last cancel-loading dialog built by a Back press during loading; stays null until one is
	 * built.
	 */
	private AlertDialog mLoadingDialog;

    // stream
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private ImageButton mOutputDeviceButton;
	private ImageButton mRecordButton;
    private View mRecordStatusView;
    private VerticalProgressBar mVolumeLevel;
	private SegmentedRadioGroup mStreamToggler;
    private RadioButton mHighStreamButton;
    private RadioButton mLowStreamButton;
    /**
     * STREAM_LOW or STREAM_HIGH. The radio group writes it, and updateStreamToggler copies it back
     * into the buttons.
     */
    private int mStream;
    private boolean mStreamTogglerEnabled;

    /**
     * mRecordingNow is flipped only by doRecordOrStop when the listener accepts.
     * setRecordingEnabled resets it to false.
     */
    private boolean mRecordingNow = false;
    private boolean mRecordingEnabled = false;

    private TimebarView mTimebar;

    /**
     * 0 means no icon was given. isFullscreen derives the fullscreen state from which drawable id
     * is stored here.
     */
    private int mFullscreenButtonDrawable = 0;

    private boolean mTimebarEnabled = false;

	/**
	 * Auto-hide delay in milliseconds, that is 10 seconds.
	 */
	private static final int sDefaultTimeout = 10000;
	private static final int FADE_OUT = 1;
    /**
     * True while the loading panel is in the window; it blocks show and changes what Back does.
     */
    private boolean mShowingLoading = false;

    private GestureDetector mGestureDetector;
    private SupportScaleGestureDetector mScaleDetector;

    private OnStreamChangedListener mOnStreamChangedListener;
    private OnRecordingListener mOnRecordingListener;

	/**
	 * Uses the looper of the thread that builds the controller. show re-posts FADE_OUT on each
	 * call, so every interaction restarts the countdown to hide.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			}
		}
	};

	/**
	 * useFastForward is not read; this builds the same controller as the one-argument constructor.
	 */
	public MediaController(Context context, boolean useFastForward) {
		super(context);
		mContext = context;
		initFloatingWindow();
        mStream = STREAM_LOW;
        mStreamTogglerEnabled = true;
	}

	public MediaController(Context context) {
		super(context);
		mContext = context;
		initFloatingWindow();
        mStream = STREAM_LOW;
        mStreamTogglerEnabled = true;
	}

	/**
	 * XML path: no floating window is made here, and mRoot = this lets onFinishInflate bind the
	 * controls among the inflated children.
	 */
	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = this;
		mContext = context;
        mStream = STREAM_LOW;
        mStreamTogglerEnabled = true;
	}

	@Override
	public void onFinishInflate() {
		if (mRoot != null) {
            initControllerView(mRoot);
		}
	}

	/**
	 * Uses reflection to make a bare window: it first tries Policy.makeNewWindow and, if anything
	 * throws, tries the PhoneWindow constructor. It returns null when both fail.
	 */
	private Window getPolicyWindow(Context context) {
		Window w = null;
        try {
            Class<?> policyClass =
                    Class.forName("com.android.internal.policy.impl.Policy");
            Object policyObj = policyClass.newInstance();
            if (policyObj != null) {
                Method makeNewWindowMethod = policyClass.getMethod
                        ("makeNewWindow", Context.class);
                w = (Window) makeNewWindowMethod.invoke(policyObj, context);
            }
        } catch (Exception e) {
            Log.d("getPolicyWindow: " + e.getMessage());
            try { // since API 23 the window class is PhoneWindow
                w = (Window) Class.forName("com.android.internal.policy.PhoneWindow")
                        .getConstructor(Context.class).newInstance(context);
            } catch (Exception e2) {
                w = null;
            }
        }
        return w;
    }

	/**
	 * Runs once from the programmatic constructors. It builds the gesture detectors that
	 * onTouchEvent feeds and the window that show and showLoading add.
	 */
	private void initFloatingWindow() {
		mGestureDetector = new GestureDetector(mContext, mGestureListener);
		mScaleDetector = new SupportScaleGestureDetector(mContext, mScaleListener);
		mWindowManager = (WindowManager) mContext.getSystemService(Context
				.WINDOW_SERVICE);
		mWindow = getPolicyWindow(mContext);
		mWindow.setWindowManager(mWindowManager, null, null);
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mDecor = mWindow.getDecorView();
        // Same decor view as mDecor, kept in a second field for the loading panel's add and remove
        // calls.
        mDecorLoading = mWindow.getDecorView();
		// Makes this FrameLayout the window content, so the child added by setAnchorView or
		// setAnchorLoadingView becomes what the window displays.
		mWindow.setContentView(this);
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);
		mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// While the media controller is up, the volume control keys should
		// affect the media stream type
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Children such as the pause button get focus first; this view takes it only when no
		// descendant does.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	/**
	 * Stores the player and refreshes the pause/play icon if the controls already exist.
	 */
	public void setMediaPlayer(VideoViewExt player) {
		mPlayer = player;
        updatePausePlay();
	}

    /**
     * Only records the value; the radio buttons follow on the next updateStreamToggler, which show
     * calls.
     */
    public void setStream(final int stream) {
        mStream = stream;
    }

    public int getStream() {
        return mStream;
    }

    public boolean isHighStream() {
        return mStream == STREAM_HIGH;
    }

    public boolean isLowStream() {
        return mStream == STREAM_LOW;
    }

    /**
     * Takes effect on the next updateStreamToggler, which enables or hides the toggler.
     */
    public void setStreamTogglerEnabled(final boolean enabled) {
        mStreamTogglerEnabled = enabled;
    }

    /**
     * Resets to not recording, so the button shows the start icon and the status view is hidden
     * when enabled.
     */
    public void setRecordingEnabled(final boolean enabled) {
        mRecordingEnabled = enabled;
        mRecordingNow = false;
        updateRecordButton();
    }

    /**
     * Also stored so that a timebar created later by setupTimebar starts with the same visibility.
     */
    public void setTimebarEnabled(boolean timebarEnabled) {
        mTimebarEnabled = timebarEnabled;
        if (mTimebar != null) {
            if (timebarEnabled) {
                mTimebar.setVisibility(VISIBLE);
            } else {
                mTimebar.setVisibility(GONE);
            }
        }
    }

    /**
     * Ignored while the timebar is missing or hidden, so a disabled timebar is never updated.
     */
    public void notifyProgressBar(int position, int bufferPercentage, int
            duration) {
        Log.d("NotifyProgress: " + position + "/" + duration + " (" +
                bufferPercentage + ")");
		if (mTimebar != null && mTimebar.getVisibility() == VISIBLE) {
            mTimebar.setTime(position, duration, bufferPercentage);
		}
	}

    /**
     * Negative volumes are ignored. While the user presses the bar, polled values do not overwrite
     * the position being dragged.
     */
    public void notifyVolumeBar(int volume) {
        if (mVolumeLevel != null && volume >= 0) {
            if (!mVolumeLevel.isPressed()) {
                mVolumeLevel.setProgress(volume);
            }
        }
    }

    /**
     * Clears the timebar only when it is visible.
     */
    public void notifyComplete() {
        if (mTimebar != null && mTimebar.getVisibility() == VISIBLE) {
            mTimebar.resetTime();
        }
    }

	/**
	 * Re-attaches the already inflated control layout without inflating again. show needs this
	 * because the loading layout may have replaced it as this view's child.
	 */
	private void setAnchorView() {
		if (mAnchor == null || mControllerView == null) {
			return;
		}
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.MATCH_PARENT);
		removeAllViews();

		try {
			// addView throws if the child still has a parent, so any old parent is emptied first.
			ViewGroup parent = (ViewGroup) mControllerView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			addView(mControllerView, frameParams);
		} catch (Exception e) {
			Log.d("setAnchorView", e.getMessage());
		}
	}

	/**
	 * Inflates a fresh control layout on every call. That rebinds all listeners and creates a new
	 * timebar and a new state notifier.
	 */
	public void setAnchorView(View anchor) {
		mAnchor = anchor;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.MATCH_PARENT);
		removeAllViews();
		mControllerView = makeControllerView();
		try {
			ViewGroup parent = (ViewGroup) mControllerView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			addView(mControllerView, frameParams);
		} catch (Exception e) {
			Log.d("setAnchorView", e.getMessage());
		}
	}

    /**
     * Counterpart of setAnchorView() for the loading layout; it does nothing until
     * setAnchorLoadingView(View) has supplied both views.
     */
    private void setAnchorLoadingView() {
        if (mAnchorLoading == null || mControllerLoadingView == null) {
            return;
        }
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        removeAllViews();

        try {
            ViewGroup parent = (ViewGroup) mControllerLoadingView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            addView(mControllerLoadingView, frameParams);
        } catch (Exception e) {
            Log.d("setAnchorLoadingView", e.getMessage());
        }
    }

    /**
     * Inflates a fresh loading layout each call and makes it this view's child until the next
     * anchor call.
     */
    public void setAnchorLoadingView(View anchor) {
        mAnchorLoading = anchor;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        removeAllViews();
        mControllerLoadingView = makeControllerLoadingView();
        try {
            ViewGroup parent = (ViewGroup) mControllerLoadingView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            addView(mControllerLoadingView, frameParams);
        } catch (Exception e) {
            Log.d("setAnchorLoadingView", e.getMessage());
        }
    }

	/**
	 * Inflates with a null parent, so the layout gets no parent layout params; setAnchorView
	 * supplies MATCH_PARENT params when adding it.
	 */
	protected View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = inflater.inflate(R.layout.widget_media_controller, null);
		initControllerView(mRoot);
		return mRoot;
	}

    /**
     * The loading layout is not passed to initControllerView, so none of its views get listeners.
     * It still replaces mRoot.
     */
    protected View makeControllerLoadingView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.widget_media_controller_loading, null);
        return mRoot;
    }

	/**
	 * Each control is looked up by id and bound only if present, so layouts may leave any of them
	 * out. The volume bar branch reads mPlayer, which must already be set.
	 */
	private void initControllerView(View v) {
		mPauseButton = (ImageButton) v.findViewById(R.id
				.widget_mediacontroller_pause);
		if (mPauseButton != null) {
			// Initial focus on the pause button, so D-pad navigation starts there.
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

        mFullscreenButton = (ImageButton) v.findViewById(R.id
                .widget_mediacontroller_fullscreen_button);
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }

        mOutputDeviceButton = (ImageButton) v.findViewById(R.id
                .widget_mediacontroller_output_device_button);
        if (mOutputDeviceButton != null) {
            // Without UPnP support, the output device button is removed from layout instead of
            // given a listener.
            if (!OutputDeviceController.UPNP_SUPPORTED) {
                mOutputDeviceButton.setVisibility(GONE);
            } else {
                mOutputDeviceButton.setOnClickListener(mOutputDeviceListener);
            }
        }

		mRecordStatusView = v.findViewById(R.id.widget_mediacontroller_record_status);
		mRecordButton = (ImageButton) v.findViewById(R.id.widget_mediacontroller_record_button);
		if (mRecordButton != null) {
			mRecordButton.setOnClickListener(mRecordListener);
            // Applies the current recording flags to the newly found button.
            updateRecordButton();
		}
        
        mStreamToggler = (SegmentedRadioGroup) v.findViewById(R.id
                .widget_mediacontroller_stream);
        if (mStreamToggler != null) {
            mHighStreamButton = (RadioButton) v.findViewById(R.id
                    .widget_mediacontroller_stream_high);
            mLowStreamButton = (RadioButton) v.findViewById(R.id
                    .widget_mediacontroller_stream_low);
            mStreamToggler.setOnCheckedChangeListener(mStreamChangedListener);
        }

        mVolumeLevel = (VerticalProgressBar) v.findViewById(R.id
                .widget_mediacontroller_volumebar);
        if (mVolumeLevel != null) {
            // On Blackberry the volume bar is removed, so the player's volume is not shown or
            // changed here.
            if (SupportUtils.isBlackberry()) {
                mVolumeLevel.setVisibility(GONE);
            } else {
                // (re)set listener for our notification
                if (mVolumeLevel instanceof VerticalSeekBar) {
                    ((VerticalSeekBar) mVolumeLevel)
                            .setOnSeekBarChangeListener(mVolumeLevelListener);
                }
                mVolumeLevel.setMax(IMediaPlayer.MAX_VOLUME_LEVEL);
                // Range is 0 to IMediaPlayer.MAX_VOLUME_LEVEL, the same scale as the player's
                // volume.
                mVolumeLevel.setProgress(mPlayer.getVolume());
            }
        }
        setupTimebar((ViewGroup) v);

        // Replaces the field with a notifier bound to the current player and this controller; show
        // starts it and hide stops it.
        mMediaPlayerStateNotifier = new MediaPlayerStateNotifier(mPlayer,
                this);
	}

    /**
     * Builds the timebar in code and anchors it to the bottom, between the record button and the
     * volume bar. The rules refer to those ids in the same layout.
     */
    private void setupTimebar(ViewGroup rootView) {
        mTimebar = new TimebarView(mContext, mTimebarListener);
        if (mTimebarEnabled) {
            mTimebar.setVisibility(VISIBLE);
        } else {
            mTimebar.setVisibility(GONE);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getTimebarHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.widget_mediacontroller_record_button);
        lp.addRule(RelativeLayout.LEFT_OF, R.id.widget_mediacontroller_volumebar);
        rootView.addView(mTimebar, lp);
    }

    /**
     * Converts 80 dp to pixels. For example, density 2.0 gives 160 px and density 1.5 gives 120
     * px.
     */
    private int getTimebarHeight() {
        final float timebarHeight = 80;
        return (int) (mContext.getResources().getDisplayMetrics().density *
                timebarHeight);
    }

	/**
	 * Shows with the 10-second auto-hide.
	 */
	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Positions the window only when it is not already shown; the refresh and timer steps run on
	 * every call. A timeout of 0 schedules nothing and leaves any earlier pending fade-out in
	 * place.
	 */
	public void show(int timeout) {
        if (mShowingLoading) {
            return;
        }
		if (!mShowing && mAnchor != null) {
			setAnchorView();
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}
			int[] location = new int[2];
			mAnchor.getLocationOnScreen(location);
			WindowManager.LayoutParams p = new WindowManager.LayoutParams();
			p.gravity = Gravity.TOP | Gravity.LEFT;
			p.width = mAnchor.getWidth();
			p.height = mAnchor.getHeight();
			// Width is subtracted right after being added, so x equals the anchor's left edge and
			// the window covers the anchor exactly; y works the same way.
			p.x = location[0] + mAnchor.getWidth() - p.width;
			p.y = location[1] + mAnchor.getHeight() - p.height;
			p.format = PixelFormat.TRANSLUCENT;
			p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
 			// In touch mode the window does not take key focus. In D-pad mode it does, so
 			// dispatchKeyEvent here receives the keys.
 			if (isInTouchMode()) {
				p.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}
			p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			p.token = null;
			p.windowAnimations = 0;

            // Anchors narrower than 768 px get buttons at 66% of the drawable's minimum size,
            // wider ones at 85%. For example, a 720 px anchor with a 96 px icon gives 63 px.
            if (mAnchor.getWidth() < 768) {
                scaleDrawables(true);
            } else {
                scaleDrawables(false);
            }

			try {
				// Adding a window that is already added throws; the exception is caught and only
				// logged.
				mWindowManager.addView(mDecor, p);
			} catch (Exception e) {
				Log.w("MediaController", "already added");
			}
			Log.d("MediaController: show");
			mShowing = true;
		}
		updatePausePlay();
        updateStreamToggler();
        updateFullscreenButton();
        // Falls back to 50 on the volume bar when there is no player.
        notifyVolumeBar(mPlayer == null ? 50 : mPlayer.getVolume());
		
		// cause the progress bar to be updated even if mShowing
		// was already true. This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
        startControlUpdate();
		// set the timeout with new progress
		Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }

	}

    /**
     * Needs both a player and a notifier. startNotifying clears a pending tick before posting one,
     * so repeated shows keep a single polling loop.
     */
    private void startControlUpdate() {
        if (mPlayer != null && mMediaPlayerStateNotifier != null) {
            Log.d("Start updating controls' state.");
            mMediaPlayerStateNotifier.startNotifying();
        }
    }

    private void stopControlUpdate() {
        if (mMediaPlayerStateNotifier != null) {
            Log.d("Stop updating controls' state.");
            mMediaPlayerStateNotifier.stopNotifying();
        }
    }

    /**
     * With 0 stored, the icon stays as the layout defines it.
     */
    private void updateFullscreenButton() {
        if (mFullscreenButtonDrawable > 0 && mFullscreenButton != null) {
            mFullscreenButton.setImageResource(mFullscreenButtonDrawable);
        }
    }

    public static final int STREAM_HIGH = 1;
    public static final int STREAM_LOW = 0;

    /**
     * Also called with a null view from dispatchKeyEvent. It shows the controls first so the
     * auto-hide timer restarts, then toggles playback.
     */
    private OnClickListener mPauseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			show();
			if (mPlayer != null) {
                mPlayer.togglePlayPause();
            }
		}

	};

    private OnClickListener mRecordListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            show();
            doRecordOrStop();
        }
    };

    private OnClickListener mFullscreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            show();
            doFullscreen();
        }
    };

    /**
     * Reads the UPnP flag of the current data source (false when there is none), stops playback,
     * then opens the device chooser. The choice arrives through mOutputDeviceChangeListener. It
     * expects mPlayer to be set.
     */
    private OnClickListener mOutputDeviceListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            show();
            boolean upnpEnabled = false;
            final DataSource dataSource = mPlayer.getDataSource();
            if (dataSource != null) {
                upnpEnabled = dataSource.isUpnpEnabled();
            }

            if (mPlayer.isPlaying()) {
                mPlayer.stopPlayback();
            }
            OutputDeviceController.getInstance().chooseOutputDevice(mContext,
                    mOutputDeviceChangeListener, upnpEnabled);
        }
    };

    /**
     * Stops any running playback, moves the player to the chosen device and reopens the video
     * there.
     */
    private IOnOutputDeviceChangeListener mOutputDeviceChangeListener = new
            IOnOutputDeviceChangeListener() {
        @Override
        public void onOutputDeviceChange(IOutputDevice outputDevice) {
            if (mPlayer.isPlaying()) {
                mPlayer.stopPlayback();
            }

            mPlayer.setOutputDevice(outputDevice);
            mPlayer.openVideo();
        }
    };

    /**
     * While the thumb is held, show(3600000) keeps the controls up for an hour; release returns to
     * the 10-second timeout. Only user changes go to the player, so setProgress from polling does
     * not echo back.
     */
    private VerticalSeekBar.OnSeekBarChangeListener mVolumeLevelListener =
            new VerticalSeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {
            show();
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {
            show(3600000);
        }

        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress,
                boolean fromUser) {
            if (fromUser) {
                if (mPlayer != null) {
                    mPlayer.setVolume(progress);
                }
            }
        }
    };

    private GestureDetector.SimpleOnGestureListener mGestureListener = new
            GestureDetector.SimpleOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
        }

        // Double tap asks for fullscreen only when the loading panel is not shown; the event is
        // consumed either way.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!isShowingLoading()) {
                doFullscreen();
            }
            return true;
        }

        // A confirmed single tap, not the first half of a double tap, hides the controls.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hide();
            return true;
        }
    };

    private SupportScaleGestureDetector.OnScaleGestureListener
            mScaleListener = new SupportScaleGestureDetector
            .OnScaleGestureListener() {
        // Returning true keeps the detector tracking the gesture until onScaleEnd.
        @Override
        public boolean onScaleBegin(SupportScaleGestureDetector
         detector) {
            return true;
        }

        @Override
        public boolean onScale(SupportScaleGestureDetector detector) {
            return true;
        }

        // The scale factor is not used; only the end of a pinch matters, and it asks for
        // fullscreen unless loading.
        @Override
        public void onScaleEnd(SupportScaleGestureDetector detector) {
            if (!isShowingLoading()) {
                doFullscreen();
            }
        }
    };

    /**
     * Any checked id other than the low button means STREAM_HIGH. The listener and show fire only
     * on a real change, so updateStreamToggler's setChecked, called from show, re-enters here
     * without recursing.
     */
    private RadioGroup.OnCheckedChangeListener mStreamChangedListener =
            new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group == mStreamToggler) {
                int oldStream = getStream();
                if (checkedId == R.id.widget_mediacontroller_stream_low) {
                    setStream(STREAM_LOW);
                } else {
                    setStream(STREAM_HIGH);
                }
                if (oldStream != getStream()) {
                    if (mOnStreamChangedListener != null) {
                        mOnStreamChangedListener.onStreamChange
                                (getStream());
                    }
                    if (mAnchor != null) {
                        show();
                    }
                }
            }
        }
    };

    /**
     * Dragging the timebar thumb keeps the controls up for an hour; release restores the normal
     * timeout and seeks the player.
     */
    private TimebarView.ThumbListener mTimebarListener = new
            TimebarView.ThumbListener() {
        @Override
        public void onThumbStart() {
            show(3600000);
        }

        @Override
        public void onThumbEnd(int position) {
            show();
            if (mPlayer != null) {
                Log.d("Seek to time: " + position);
                mPlayer.seekTo(position);
            }
        }
    };

    /**
     * Needs both radio buttons. It enables and shows the toggler according to
     * mStreamTogglerEnabled, then checks the button that matches mStream.
     */
    public void updateStreamToggler() {
        if (mHighStreamButton != null && mLowStreamButton != null) {
            mLowStreamButton.setEnabled(mStreamTogglerEnabled);
            mHighStreamButton.setEnabled(mStreamTogglerEnabled);
            if (mStreamTogglerEnabled) {
                mStreamToggler.setVisibility(VISIBLE);
            } else {
                mStreamToggler.setVisibility(GONE);
            }

            if (isHighStream()) {
                mHighStreamButton.setChecked(true);
            } else {
                mLowStreamButton.setChecked(true);
            }
        }
    }

    /**
     * Each of the four buttons must exist with a drawable and layout params, since scaleDrawable
     * reads both.
     */
    private void scaleDrawables(boolean scale) {
        scaleDrawable(mPauseButton, scale);
        scaleDrawable(mRecordButton, scale);
        scaleDrawable(mFullscreenButton, scale);
        scaleDrawable(mOutputDeviceButton, scale);
    }

    /**
     * Sizes the view from its drawable's minimum size. For example, a 120 px drawable becomes 79
     * px when scaled (0.66) or 102 px otherwise (0.85).
     */
    private void scaleDrawable(ImageView imageView, boolean scale) {
        final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (scale) {
            lp.width = (int) (imageView.getDrawable()
                    .getMinimumWidth() * 0.66);
            lp.height = (int) (imageView.getDrawable()
                    .getMinimumHeight() * 0.66);
        } else {
            lp.width = (int) (imageView.getDrawable()
                    .getMinimumWidth() * 0.85);
            lp.height = (int) (imageView.getDrawable()
                    .getMinimumHeight() * 0.85);
        }
        imageView.setLayoutParams(lp);
    }

	public boolean isShowing() {
		return mShowing;
	}

    public boolean isShowingLoading() {
        return mShowingLoading;
    }

	/**
	 * Removes the window, hides the status bar when fullscreen, and stops polling. The
	 * channel-list focus step runs whenever an anchor exists and the player is not fullscreen,
	 * even if nothing was shown.
	 */
	public void hide() {
		if (mAnchor != null) {
			if (mShowing) {
				try {
					mWindowManager.removeView(mDecor);
				} catch (Exception e) {
					Log.w("MediaController", "already removed");
				}
				Log.d("MediaController: hide");
				mShowing = false;

                if (isFullscreen()) {
                    Honeycomb.hideStatusBar(mAnchor);
                } 

                stopControlUpdate();
			}

            if (!isFullscreen()) {
                tryFocusChannelList(mAnchor);
            }
		}
	}

    /**
     * Looks up the channel list by id in the anchor's view tree and gives it focus when it is
     * found.
     */
    private void tryFocusChannelList(final View mediaControllerAnchor) {
        View rootView = mediaControllerAnchor.getRootView();
        if (rootView == null) {
            Log.d("Cant find root view for media anchor.");
            return;
        }
        ListView channelsListView = (ListView) rootView.findViewById(R.id
                .channels_list);
        if (channelsListView != null) {
            channelsListView.requestFocus();
        }
    }

	/**
	 * Removing and re-adding recomputes the layout params, so the panel follows the anchor's
	 * current size and position.
	 */
	public void reshow() {
		if (mShowing) {
			hide();
			show();
		}
        if (mShowingLoading) {
            hideLoading();
            showLoading();
        }
	}

    /**
     * Hides the controls first, so only one panel is up. Unlike show, the loading window is always
     * non-focusable.
     */
    public void showLoading() {
        if (mShowing) {
            hide();
        }
        if (!mShowingLoading && mAnchorLoading != null) {
            setAnchorLoadingView();
            int[] location = new int[2];
            mAnchorLoading.getLocationOnScreen(location);
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.width = mAnchorLoading.getWidth();
            p.height = mAnchorLoading.getHeight();
            p.x = location[0] + mAnchorLoading.getWidth() - p.width;
            p.y = location[1] + mAnchorLoading.getHeight() - p.height;
            p.format = PixelFormat.TRANSLUCENT;
            p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                p.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            p.token = null;
            p.windowAnimations = 0;

                // Resizes the pause button to 85% of its drawable's minimum size.
                scaleDrawable(mPauseButton, false);

            try {
                mWindowManager.addView(mDecorLoading, p);
            } catch (Exception e) {
                Log.w("MediaController", "already added loading");
            }
            Log.d("MediaController: show loading");
            mShowingLoading = true;
        }
    }

    /**
     * Does nothing while no loading anchor is set or loading is not shown.
     */
    public void hideLoading() {
        if (mAnchorLoading != null) {
            if (mShowingLoading) {
                try {
                    mWindowManager.removeView(mDecorLoading);
                } catch (Exception e) {
                    Log.w("MediaController", "already removed loading");
                }
                Log.d("MediaController: hide loading");
                mShowingLoading = false;
            }
        }
    }

    /**
     * Errors from the scale detector are logged and swallowed so the gesture detector still gets
     * the event. The touch is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            mScaleDetector.onTouchEvent(event);
        } catch (Exception e) {
            Log.d("MediaController", "Error: " + e.getMessage());
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Whether the key toggles play and pause: a play key while playing, a pause or stop key while not, has nothing to toggle.
     */
    public static boolean togglesPlayback(int keyCode, boolean playing) {
        // For example, while playing, KEYCODE_MEDIA_PLAY gives false and PLAY_PAUSE gives true;
        // while paused, PAUSE and STOP give false.
        return playing ? keyCode != KeyEvent.KEYCODE_MEDIA_PLAY
                : keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_STOP;
    }

	/**
	 * Three paths. First, the first down press of a play, pause or space key toggles playback.
	 * Second, volume keys, and D-pad up or down while the volume bar has focus, change volume.
	 * Third, Back and every other key take the remaining path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch = true;
		int keyCode = event.getKeyCode();
		// Repeats and releases are excluded, so holding a media key toggles only once.
		if (event.getRepeatCount() == 0 && event.getAction() == MotionEvent
				.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode ==
                KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent
                .KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
			Log.d("MediaController: pressed space/pause");
			// With no player, the listener still runs, which only shows the controls.
			if (mPauseListener != null && (mPlayer == null || togglesPlayback(keyCode, mPlayer.isPlaying()))) {
				mPauseListener.onClick(null);
			}
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}
		} else if (!((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode ==
                KeyEvent.KEYCODE_VOLUME_UP)) && !(mVolumeLevel != null &&
                mVolumeLevel.isFocused() && ((keyCode == KeyEvent
                .KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_UP))
        )) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back acts on its down presses and ignores the release.
				if (event.getAction() != KeyEvent.ACTION_UP) {
                    if (mShowingLoading) {
                        try {
                            // During loading, Back asks for confirmation. Close hides loading and
                            // notifies the close listener with the error flag set; Wait only
                            // dismisses. The dialog is not cancelable, so Back cannot dismiss it.
                            mLoadingDialog = new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.widget_videoview_loadingcancel_title)
                                    .setMessage(R.string.widget_videoview_loadingcancel_message)
                                    .setPositiveButton(R.string.buttons_close, new DialogInterface
                                            .OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            Log.d("MediaController: pressed exit player from loading");
                                            hideLoading();
                                            sendClose(true);
                                            // The close listener is told first; the player is
                                            // stopped 100 ms later on a Handler of the current
                                            // thread's looper.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mPlayer != null) {
                                                        mPlayer.stopPlayback();
                                                    }
                                                }
                                            }, 100);
                                        }
                                    }).setNegativeButton(R.string.buttons_wait, null).setCancelable
                                    (false).show();
                        } catch (Exception e) {
                            Log.d("MediaController", "dispatchKeyEvent() loading: " + e.getMessage());
                        }
                    } else {
                        Log.d("MediaController: pressed exit from player");
                        hide();
                        // Only in touch mode does Back close the player; in D-pad mode it only
                        // hides the controls.
                        if (isInTouchMode()) {
                            sendClose();
                        }
                    }
				}
			} else {
				// Any other key shows the controls, is passed to MainActivity when that is the
				// context, and then goes through normal view dispatch.
				Log.d("MediaController: unknown button pressed");
				show();
                if (mContext != null && mContext instanceof MainActivity) {
                    ((MainActivity)mContext).dispatchMediaKeyEvent(event);
                }
				dispatch = super.dispatchKeyEvent(event);
			}
		} else {
			// for volume
			if (event.getAction() != KeyEvent.ACTION_UP) {
                // While playing, the key is consumed and the volume moves one step: +1 for volume
                // up or D-pad up, -1 otherwise. When not playing, the controls hide and the key is
                // passed on. Release events are consumed with no action.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    int delta = -1;
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode ==
                            KeyEvent.KEYCODE_DPAD_UP) {
                        delta = 1;
                    }
                    mPlayer.adjustVolume(delta);
                } else {
                    if (isShowing()) {
                        hide();
                    }
                    dispatch = super.dispatchKeyEvent(event);
                }
			}
		}
		return dispatch;
	}

    public AlertDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    /**
     * Also decides isFullscreen. The icon is applied on the next show through
     * updateFullscreenButton.
     */
    public void setFullscreenIcon(final int drawableResId) {
        mFullscreenButtonDrawable = drawableResId;
    }

    private void sendClose() {
        sendClose(false);
    }

    /**
     * isError is passed unchanged to the player's close listener; nothing happens without a player
     * or listener.
     */
    private void sendClose(boolean isError) {
		if (mPlayer != null) {
			VideoViewExt.OnCloseChannelListener
                    onCloseChannelListener = mPlayer.getOnCloseChannelListener();
			if (onCloseChannelListener != null) {
				onCloseChannelListener.onCloseChannel(isError);
			}
		}
	}

	/**
	 * The icon shows the available action: pause while playing, play otherwise.
	 */
	public void updatePausePlay() {
		if (mRoot == null || mPauseButton == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPauseButton
					.setImageResource(R.drawable
                            .widget_mediacontroller_pause);
		} else {
			mPauseButton
					.setImageResource(R.drawable.widget_mediacontroller_play);
		}
	}

	/**
	 * The status view changes only while recording is enabled. When disabled, the button is GONE
	 * and the status view keeps its last visibility.
	 */
	private void updateRecordButton() {
		if (mRoot == null || mRecordButton == null || mRecordStatusView ==
                null) {
			return;
		}
		if (mRecordingNow) {
			mRecordButton.setImageResource(R.drawable
                    .widget_mediacontroller_saverec);
            mRecordButton.setBackgroundResource(R.drawable
                    .widget_mediacontroller_button_saverec_background);
		} else {
			mRecordButton.setImageResource(R.drawable.widget_mediacontroller_rec);
            mRecordButton.setBackgroundResource(R.drawable
                    .widget_mediacontroller_button_background);
		}
		if (mRecordingEnabled) {
            mRecordStatusView.setVisibility(mRecordingNow ? VISIBLE :
                    GONE);
		}
        mRecordButton.setVisibility(mRecordingEnabled ? VISIBLE : GONE);
	}

	/**
	 * Without a listener the state flips unconditionally. A listener returning false leaves the
	 * recording state and button unchanged.
	 */
	private void doRecordOrStop() {
        boolean res = true;
        if (mOnRecordingListener != null) {
            if (!mRecordingNow) {
                res = mOnRecordingListener.onRecordingStart();
            } else {
                res = mOnRecordingListener.onRecordingStop();
            }
        }
        if (res) {
            mRecordingNow = !mRecordingNow;
            updateRecordButton();
        }
	}

    /**
     * Always calls changeSize with true; nothing happens without a player.
     */
    private void doFullscreen() {
        Log.d("MediaController: doFullscreen");
        if (mPlayer != null) {
            mPlayer.changeSize(true);
        }
    }

    /**
     * Fullscreen is inferred only from the stored icon: true for either of the two drawables,
     * false for 0 or any other id.
     */
    public boolean isFullscreen() {
        return mFullscreenButtonDrawable == R.drawable
                .widget_mediacontroller_fullscreen_off_background
                || mFullscreenButtonDrawable == R.drawable
                .widget_mediacontroller_fullscreen_return_background;
    }

	public interface OnStreamChangedListener {
		void onStreamChange(int stream);
	}

    /**
     * Returning true accepts the start or stop, letting doRecordOrStop flip mRecordingNow.
     */
    public interface OnRecordingListener {
		boolean onRecordingStart();
		boolean onRecordingStop();
	}

    public void setOnStreamChangedListener(final OnStreamChangedListener
            listener) {
        mOnStreamChangedListener = listener;
    }

    public void setOnRecordingListener(final OnRecordingListener
            listener) {
        mOnRecordingListener = listener;
    }

    /**
     * Polls on the looper of the thread that creates it. The weak references let the view and
     * controller be collected while messages are still queued, and the loop stops when either is
     * gone.
     */
    private static class MediaPlayerStateNotifier extends Handler {
        private WeakReference<VideoViewExt>
                playerViewReference;
        private WeakReference<MediaController>
                mediaControllerReference;

        public MediaPlayerStateNotifier(VideoViewExt videoView,
                 MediaController mediaController) {
            playerViewReference = new WeakReference<VideoViewExt>(videoView);
            mediaControllerReference = new WeakReference<MediaController>(
                    mediaController);
        }

        /**
         * Removing pending ticks before sending keeps a single loop running however often show is
         * called.
         */
        public void startNotifying() {
            if (playerViewReference.get() != null &&
                    mediaControllerReference.get() != null) {
                removeMessages(0);
                sendEmptyMessage(0);
            }
        }

        /**
         * Drops every pending tick, which ends the loop until startNotifying runs again.
         */
        public void stopNotifying() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick refreshes the controller and re-posts itself one second later, until the
            // controller stops showing.
            if (msg.what == 0) {
                final VideoViewExt videoView =
                        playerViewReference.get();
                final MediaController mediaController =
                        mediaControllerReference.get();
                // Stop notification if player or controller is destroyed or
                // the controller is not showing.
                if (videoView == null || mediaController == null ||
                        !mediaController.isShowing()) {
                    stopNotifying();
                    return;
                }

                try {
                    // Progress is pushed only for DVR content with a visible timebar, and only
                    // when the position is above 0.
                    if (videoView.isDvr() && mediaController.mTimebar != null &&
                            mediaController.mTimebar.getVisibility() == VISIBLE) {
                        int currentPosition = videoView.getCurrentPosition();
                        int duration = videoView.getDuration();
                        if (currentPosition > 0) {
                            mediaController.notifyProgressBar(currentPosition,
                                    videoView.getBufferPercentage(), duration);
                        }
                    }
                    mediaController.notifyVolumeBar(videoView.getVolume());

                    mediaController.updatePausePlay();
                    // The re-post is inside the try, so an exception from the player ends polling
                    // until the next startNotifying.
                    sendEmptyMessageDelayed(0, 1000);
                } catch (Exception e) {
                    Log.d("handleProgressStart: " + e.getMessage());
                }
            }
        }
    }

}
