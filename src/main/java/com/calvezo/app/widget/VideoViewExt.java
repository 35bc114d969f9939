/*
 * Plays a DataSource on this surface, either locally through MediaPlayerNative or on a DLNA
 * renderer through MediaPlayerDlna, depending on which factory setOutputDevice last chose.
 * openVideo releases any old player and starts creation on a worker thread through the factory.
 * The create callback is posted back through mUiHandler, which stores the player and starts it
 * once prepared. mCurrentState records what the player has reached and mTargetState what was asked
 * for, so a start requested early is carried out later by onPrepared or surfaceChanged. Nothing
 * opens until surfaceCreated stores the holder, and surfaceDestroyed stops playback.
 */
package com.calvezo.app.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.mediaplayer.DataSource;
import com.calvezo.app.mediaplayer.IMediaPlayer;
import com.calvezo.app.mediaplayer.MediaPlayerDlna;
import com.calvezo.app.mediaplayer.MediaPlayerNative;
import com.calvezo.app.upnp.IOnOutputDeviceChangeListener;
import com.calvezo.app.upnp.OutputDeviceController;
import com.calvezo.app.util.support.Honeycomb;
import com.calvezo.app.util.support.SupportScaleGestureDetector;
import com.calvezo.app.util.support.SupportUtils;
import com.calvezo.app.widget.MediaController.MediaController;
import com.calvezo.app.widget.MediaController.MediaPlayerControl;
import com.calvezo.upnp.model.device.IOutputDevice;
import com.calvezo.upnp.model.device.IUpnpDevice;
import com.calvezo.upnp.model.renderer.IRendererCommand;

import java.io.IOException;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;

/**
 * CALVEZO video view
 * |-> Supports: Native player
 *              Remote players: DLNA
 */
public class VideoViewExt extends SurfaceView implements MediaPlayerControl {

    private String TAG = "VideoViewExt";
    private Context mContext;
    /**
     * Holds the same object as this, so the delayed Runnable in changeSize can reach the view's
     * parent from inside an anonymous class.
     */
    private View mInstanceView;
    /**
     * Values for mCurrentState and mTargetState. isInPlaybackState treats every state except
     * ERROR, IDLE and PREPARING as usable once a player exists, which includes SUSPEND, RESUME and
     * PLAYBACK_COMPLETED.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_SUSPEND = 6;
    public static final int STATE_RESUME = 7;
    /**
     * State the player has actually reached. It is updated by the player callbacks, by
     * start/pause/suspend/resume, and set back to IDLE whenever a player is released.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * State last asked for. start() sets PLAYING even when no player is ready yet; onPrepared and
     * surfaceChanged check for PLAYING before starting.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Surface size reported by surfaceChanged. onPrepared only starts at once when this already
     * equals the video size.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private SurfaceHolder mSurfaceHolder = null;
    private IMediaPlayer mMediaPlayer = null;
    /**
     * Decides whether the next openVideo builds a local or a DLNA player. setOutputDevice replaces
     * it; the current player is not affected until the next openVideo.
     */
    private AMediaPlayerFactory mMediaPlayerFactory = new NativeMediaPlayerFactory();
    private DataSource mDataSource;
    /**
     * mVideoWidth/Height hold the size last reported by the player and may be 0. The Last pair
     * lets onMeasure keep an aspect ratio while the current pair is 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoWidthLast = 0;
    private int mVideoHeightLast = 0;
    /**
     * Cached duration in milliseconds; -1 means unknown. openVideo resets it, and so does any
     * getDuration call made outside playback.
     */
    private int mDuration;
    private boolean mIsDvr = false;
    /**
     * Set by callers. baseResume only rewrites the URI offset when this is positive.
     */
    private long mStartTime;
    /**
     * Wall-clock seconds at baseSuspend minus the URI's offset parameter. baseResume turns it back
     * into an offset and then sets it to 0.
     */
    private long mSuspendTime;
    private int mCurrentBufferPercentage;
    /**
     * Error dialog built by mErrorListener. It is kept so that a second error does not stack
     * another dialog, and so stopPlayback can dismiss it.
     */
    private AlertDialog mErrorDialog;
    private MediaController mMediaController;
    private OnBrokenChannelListener mOnBrokenChannelListener;
    private OnCloseChannelListener mOnCloseChannelListener;
    private OnChangeSizeListener mOnChangeSizeListener;
    private OnMediaControllerClickListener mOnMediaControllerClickListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private GestureDetector mGestureDetector;
    private SupportScaleGestureDetector mScaleDetector;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view. It
     * brings factory results back from the worker thread and runs the loading poll.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Volume handed to each new player at creation. openVideo re-reads it from the system
     * multimedia volume before every creation.
     */
    private int mCurrentVolumeLevel;
    private AMediaPlayerFactory.IOnCreateListener mOnCreateListener;
    /**
     * Returned by canPause. onPrepared sets it to false.
     */
    private boolean mCanPause;

    /**
     * Every constructor ends in initVideoView, so each inflation path gets the same surface
     * callback, focus flags and gesture detectors.
     */
    @SuppressWarnings("unused")
	public VideoViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public VideoViewExt(Context context) {
        super(context);
        initVideoView(context);
    }

    public VideoViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView(context);
    }

    /**
     * In non-touch mode, gaining focus (keyboard or D-pad) brings up the controller if it is
     * hidden.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus
                && !isInTouchMode()
                && mMediaController != null
                && !mMediaController.isShowing()) {
            mMediaController.show();
        }
    }

    /**
     * Fits the view to the video's aspect ratio within the size the parent allows. The last known
     * size is applied first, then the current size. Example: the parent allows 1280x1280 and the
     * video is 1920x1080; 1920*1280 > 1080*1280, so height = 1280*1080/1920 = 720, giving
     * 1280x720.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Keeps the previous aspect ratio while the current size is still 0, for example after
        // openVideo and before the new player reports a size.
        if (mVideoWidthLast > 0 && mVideoHeightLast > 0) {
            if (mVideoWidthLast * height > mVideoHeightLast * width) {
                height = width * mVideoHeightLast / mVideoWidthLast;
            } else if (mVideoWidthLast * height < mVideoHeightLast * width) {
                width = height * mVideoWidthLast / mVideoHeightLast;
            }
        }
        // When both pairs are set, the current size takes precedence within the box the first pass
        // left. If the two sizes have the same ratio, this pass changes nothing.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height > mVideoHeight * width) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < mVideoHeight * width) {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
        // Each measure pass also tries to clear the loading indicator, once playback has moved
        // past position 0.
        hideLoadingAfterPlay();
    }

    /**
     * Resolves a size from a MeasureSpec. UNSPECIFIED keeps the desired size, AT_MOST caps it,
     * EXACTLY uses the spec size. Example: desired 800 with AT_MOST 600 gives 600.
     */
    public int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int result = desiredSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            result = desiredSize;
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min(desiredSize, specSize);
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private void initVideoView(Context context) {
        mContext = context;
        mInstanceView = this;
        mVideoWidth = 0;
        mVideoHeight = 0;
        // The surface callback has to be registered, because openVideo returns early until
        // surfaceCreated has stored the holder.
        getHolder().addCallback(mSHCallback);
        try {
            // setType is deprecated. Any exception it throws is only logged, so setup continues.
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            Log.d("Deprecated: " + e.getMessage());
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
        mGestureDetector = new GestureDetector(mContext, mGestureListener);
        mScaleDetector = new SupportScaleGestureDetector(mContext, mScaleListener);
        initVolumeLevel();
    }

    private void initVolumeLevel() {
        mCurrentVolumeLevel = SupportUtils.getMultimediaVolume();
    }

    /**
     * If the surface does not exist yet, openVideo returns without doing anything and
     * surfaceCreated opens the source later. requestLayout lets onMeasure apply the stored sizes.
     */
    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
        openVideo();
        requestLayout();
        invalidate();
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    /**
     * Only drops the reference. A player that is already running keeps playing.
     */
    public void clearVideoSource() {
        mDataSource = null;
    }

    public Uri getVideoURI() {
        return (mDataSource != null) ? mDataSource.getUri() : null;
    }

    /**
     * The controller's timebar is enabled only in DVR mode. setMediaController does not pass this
     * flag on, so it must be set again after a controller is attached.
     */
    public void setDvrMode(boolean dvrMode) {
        mIsDvr = dvrMode;
        if (mMediaController != null) {
            mMediaController.setTimebarEnabled(mIsDvr);
        }
    }

    public boolean isDvr() {
        return mIsDvr;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Dismisses the loading and error dialogs, then stops and releases the player. States return
     * to IDLE only when a player existed; with no player they are left unchanged.
     */
    public void stopPlayback() {
        // hide loading dialog
        if (mMediaController != null) {
            mMediaController.hideLoading();
            AlertDialog dialog = mMediaController.getLoadingDialog();
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.d("stopPlayback()", e.getMessage());
                }
            }
        }

        // hide error dialog
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            try {
                mErrorDialog.dismiss();
            } catch (Exception e) {
                Log.d("stopPlayback()", e.getMessage());
            }
        }

        // stop and release player
        if (mMediaPlayer != null) {
            // In DVR mode the current position is written into the source as its start time, so
            // the next start() seeks back to where playback stopped.
            if (isDvr() && mDataSource != null) {
                // set data source start time
                mDataSource.setStartTime(mMediaPlayer.getCurrentPosition());
            }
            // Stop and release failures are only logged; the reference is cleared either way so no
            // later call reaches a released player.
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (Exception e) {
                Log.d("stopPlayback() reset/release: " + e.getMessage());
            }
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * Needs a source with a URI and a live surface, otherwise it returns silently. Each successful
     * call discards the current player and creates a new one with the current factory.
     */
    public void openVideo() {
        if (mDataSource == null) {
            return;
        }
        if (mDataSource.getUri() == null) {
            return;
        }
        if (mSurfaceHolder == null) {
            return;
        }
        Log.d("VideoViewExt: openVideo");

        // ask the music service to pause
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        getContext().sendBroadcast(intent);

        // clear and release player, stop playback
        release(false);

        // -1 marks the duration as unknown until getDuration asks the new player.
        mDuration = -1;
        mCurrentBufferPercentage = 0;
        mCurrentState = STATE_PREPARING;

        // get player
        if (mMediaPlayerFactory == null) {
            mMediaPlayerFactory = new NativeMediaPlayerFactory();
        }

        // init volume level
        initVolumeLevel();

        // get media player async
        mOnCreateListener = new AMediaPlayerFactory.IOnCreateListener() {
            @Override
            public void onMediaPlayerCreate(final IMediaPlayer mediaPlayer) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMediaPlayer = mediaPlayer;
                        // A null player means creation failed. For the native factory, its catch
                        // blocks may also have posted the error listener, so two dialogs can
                        // follow.
                        if (mediaPlayer == null) {
                            showErrorDialog();
                        } else {
                            prepareVideoView(mMediaPlayer, mMediaPlayerFactory);
                            mTargetState = STATE_PLAYING;
                            // the player may have been prepared before it came here
                            if (mCurrentState == STATE_PREPARED) {
                                start();
                            }
                        }
                    }
                });
            }
        };
        // send create listener to the factory
        mMediaPlayerFactory.setOnCreateListener(mOnCreateListener);
        // attach media controller
        attachMediaController();
        // create player
        mMediaPlayerFactory.createAsync();
    }

    /**
     * Start-failure dialog. OK resets both states, stops playback and asks MainActivity to hide
     * the player.
     */
    private void showErrorDialog() {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCurrentState = STATE_IDLE;
                mTargetState  = STATE_IDLE;
                stopPlayback();
                // close player
                MainActivity.getInstance().hidePlayer();
            }
        };
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.videoplayer_error)
                .setMessage(R.string.videoplayer_failed_to_start)
                .setPositiveButton(R.string.buttons_ok, okListener)
                .create()
                .show();
    }

    /**
     * Hides the outgoing controller before the new one is bound.
     */
    public void setMediaController(MediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    /**
     * Binds this view as the controller's player and anchors it to the parent when the parent is a
     * View. The controller is enabled only if a player is already usable. The loading indicator is
     * always shown here.
     */
    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            // set anchor
            View anchorView = (this.getParent() instanceof View) ? (View) this.getParent() : this;
            mMediaController.setAnchorView(anchorView);
            mMediaController.setEnabled(isInPlaybackState());
            mMediaController.setAnchorLoadingView(anchorView);
            mMediaController.showLoading();
        }
    }

    /**
     * Clears loading only when the player is playing and its position is past 0, so a started but
     * stalled stream keeps the indicator. Exceptions from a player in a bad state are logged and
     * ignored.
     */
    private void hideLoadingAfterPlay() {
        try {
            if (mMediaController != null
                    && isPlaying()
                    && mMediaController.isShowingLoading()
                    && mMediaPlayer.getCurrentPosition() > 0) {
                mMediaController.hideLoading();
            }
        } catch (Exception e) {
            Log.d("hideLoadingAfterPlay: " + e.getMessage());
        }
    }

    /**
     * Removing first keeps a single one-second polling chain, even if onPrepared fires again.
     */
    private void startLoadingTimeout() {
        mUiHandler.removeCallbacks(mLoadingTimeoutTask);
        mUiHandler.postDelayed(mLoadingTimeoutTask, 1000);
    }

    //region listeners
    public void setOnBrokenChannelListener(OnBrokenChannelListener listener) {
        mOnBrokenChannelListener = listener;
    }

    public void setOnCloseChannelListener(OnCloseChannelListener listener) {
        mOnCloseChannelListener = listener;
    }

    public void setOnChangeSizeListener(OnChangeSizeListener listener) {
        mOnChangeSizeListener = listener;
    }

    public OnCloseChannelListener getOnCloseChannelListener() {
        return mOnCloseChannelListener;
    }

    /**
     * The external listeners set here are called from the internal native listeners below, which
     * cast mMediaPlayer to MediaPlayerNative.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Unlike stopPlayback, this calls reset instead of stop, leaves dialogs and the DVR position
     * alone, and can keep mTargetState. Nothing happens when there is no player.
     */
    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (Exception e) {
                Log.d("release(): " + e.getMessage());
            }
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    //endregion

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            mScaleDetector.onTouchEvent(event);
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent evt) {
        // Returns false, so the trackball event still reaches other handlers after the controls
        // are toggled.
        if (isInPlaybackState() && mMediaController != null) {
            toggleMediaControlsVisiblity();
        }
        return false;
    }

    private boolean isMediaControllerActivated() {
        return mMediaController != null
                && (mMediaController.isShowing() || mMediaController.isShowingLoading());
    }

    /**
     * While the controller or its loading indicator is visible, every key goes to the controller.
     * Otherwise, during playback, play/pause and headset-hook toggle playback, stop pauses, and
     * other keys toggle the controls. Volume keys step the player's volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (isMediaControllerActivated()) {
            handled = mMediaController.dispatchKeyEvent(event);
        } else {
            // These system keys are excluded so they keep their default behaviour.
            boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                    keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                    keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                    keyCode != KeyEvent.KEYCODE_MENU &&
                    keyCode != KeyEvent.KEYCODE_CALL &&
                    keyCode != KeyEvent.KEYCODE_SEARCH &&
                    keyCode != KeyEvent.KEYCODE_ENDCALL;
            boolean isPlayerInValidState = isInPlaybackState() && isKeyCodeSupported
                    && mMediaController != null;
            if (isPlayerInValidState) {
                try {
                    if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK &&
                            keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        // MEDIA_STOP only pauses, which keeps the player, and only while it is
                        // playing. In any other case it just toggles the controls.
                        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                                && mMediaPlayer.isPlaying()) {
                            pause();
                            mMediaController.show();
                        } else {
                            toggleMediaControlsVisiblity();
                        }
                    } else {
                        if (mMediaPlayer.isPlaying()) {
                            pause();
                            mMediaController.show();
                        } else {
                            start();
                            mMediaController.hide();
                        }
                        // Returns at once, so play/pause is consumed without calling super. Keys
                        // that only toggled the controls still fall through and return super's
                        // result.
                        return true;
                    }
                } catch (Exception e) {
                    Log.d("VideoViewExt onKeyDown: " + e.getMessage());
                }
            }
            // With no player, volume keys go to the default handler. With a player, they change
            // the player's own level and show the controller.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (mMediaPlayer == null) {
                    handled = super.onKeyDown(keyCode, event);
                } else {
                    if (mMediaController != null) {
                        mMediaController.show();
                    }
                    int direction = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : -1;
                    adjustVolume(direction);
                    handled = true;
                }
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    /**
     * Callers must make sure mMediaController is non-null. The listener receives true when the
     * controls become visible and false when they are hidden.
     */
    private void toggleMediaControlsVisiblity() {
        if (mMediaController.isShowing()) {
            mMediaController.hide();
            if (mOnMediaControllerClickListener != null) {
                mOnMediaControllerClickListener.onClick(false);
            }
        } else {
            mMediaController.show();
            if (mOnMediaControllerClickListener != null) {
                mOnMediaControllerClickListener.onClick(true);
            }
        }
    }

    //region media Player Control
    @Override
    public void start() {
        // Before preparation this only records PLAYING as the target, which onPrepared and
        // surfaceChanged act on. After preparation it starts the player directly.
        if (isInPlaybackState()) {
            try {
                // A saved start time (set by stopPlayback in DVR mode) is used once and then
                // cleared. Example: stopping at 95000 ms stores 95000; the next start seeks to
                // 95000 and stores 0.
                if (mDataSource != null && mDataSource.getStartTime() > 0) {
                    int startTimeMs = (int) mDataSource.getStartTime();
                    mMediaPlayer.seekTo(startTimeMs);
                    mDataSource.setStartTime(0);
                }
                mMediaPlayer.start();
            } catch (Exception e) {
                Log.d("start(): " + e.getMessage());
            }
            // State becomes PLAYING even if seek or start threw; those errors are only logged.
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
        // Refreshes the remote-device label, so its blinking follows the new state.
        prepareVideoView(mMediaPlayer, mMediaPlayerFactory);
    }

    @Override
    public void pause() {
        // Only a player that is actually playing is paused. The target becomes PAUSED in every
        // case, so a later onPrepared does not start playback.
        if (isInPlaybackState()) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mCurrentState = STATE_PAUSED;
                }
            } catch (Exception e) {
                Log.d("pause(): " + e.getMessage());
            }
        }
        mTargetState = STATE_PAUSED;
        prepareVideoView(mMediaPlayer, mMediaPlayerFactory);
    }

    /**
     * Reads the URI's offset query parameter as a long. A missing, empty or unparsable value gives
     * 0, and so does a URI that getQueryParameter rejects. Example: "...?offset=30" gives 30.
     */
    private long getSeekOffset() {
        String offsetStr = null;
        try {
            offsetStr = mDataSource != null && mDataSource.getUri() != null
                        ? mDataSource.getUri().getQueryParameter("offset")
                        : null;
        } catch (Exception ignore) {}
        if (offsetStr != null && offsetStr.length() > 0) {
            try {
                return Long.parseLong(offsetStr);
            } catch (Exception ignore) {}
        }
        return 0;
    }

    /**
     * Rewrites the source URI so it carries exactly one offset parameter, then rebuilds the
     * source. Example: "stream?a=1&offset=5&b=2" becomes "stream?a=1&b=2", then "&offset=40" is
     * appended. Only title, creator, genre, art URI and the UPnP flag are copied to the new
     * source.
     */
    private void setSeekOffset(long offset) {
        if (mDataSource != null) {
            String uri = mDataSource.getUri().toString().replaceAll("([?&])offset=\\d+&?", "$1").replaceAll("[?&]$", "");
            uri += (uri.contains("?") ? "&" : "?") + "offset=" + String.valueOf(offset);
            DataSource.Builder builder = new DataSource.Builder(Uri.parse(uri))
                    .setTitle(mDataSource.getTitle())
                    .setCreator(mDataSource.getCreator())
                    .setGenre(mDataSource.getGenre())
                    .setArtUri(mDataSource.getArtUri())
                    .setUpnpEnabled(mDataSource.isUpnpEnabled());
            mDataSource = builder.build();
        }
    }

    /**
     * Pause for non-DVR streams: playback is stopped entirely and the time is recorded, so
     * baseResume can reopen the stream further back by the time spent paused.
     */
    public void baseSuspend() {
        if (isInPlaybackState()) {
            stopPlayback();
        }
        long offset = getSeekOffset();
        // Subtracting the current offset keeps offsets cumulative. Example: suspended at 1000 s
        // with offset 30, mSuspendTime = 970; resumed at 1060 s, the new offset = 1060 - 970 = 90,
        // which is the old 30 plus 60 s paused.
        mSuspendTime = (System.currentTimeMillis() / 1000) - offset;
        prepareVideoView(mMediaPlayer, mMediaPlayerFactory);
    }

    /**
     * Does nothing after an error. The offset is rewritten only when a start time is set and a
     * suspend was recorded. openVideo then builds a new player, and start() only records PLAYING,
     * because that player is not ready yet.
     */
    public void baseResume() {
        if (mCurrentState != STATE_ERROR) {
            if (mStartTime > 0 && mSuspendTime > 0) {
                long offset = (System.currentTimeMillis() / 1000) - mSuspendTime;
                Log.d("SEEK PAUSE OFFSET: " + offset);
                setSeekOffset(offset);
                mSuspendTime = 0;
            }
            openVideo();
            start();
            prepareVideoView(mMediaPlayer, mMediaPlayerFactory);
        }
    }

    /**
     * True for PREPARED, PAUSED and SUSPEND, the states from which start() can continue on the
     * existing player without reopening.
     */
    public boolean canPlay() {
        return mCurrentState == STATE_PREPARED
                || mCurrentState == STATE_PAUSED
                || mCurrentState == STATE_SUSPEND;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Pause for DVR streams: the player is kept and paused, and the SUSPEND state lets canPlay
     * route the next toggle to start().
     */
    public void suspend() {
        if (isInPlaybackState()) {
            mCurrentState = STATE_SUSPEND;
            mTargetState = STATE_RESUME;
            mMediaPlayer.pause();
            prepareVideoView(mMediaPlayer, mMediaPlayerFactory);
        }
    }

    /**
     * Starts any existing player without the isInPlaybackState check; RESUME still counts as a
     * usable state afterwards.
     */
    public void resume() {
        if (mMediaPlayer != null) {
            mCurrentState = STATE_RESUME;
            mTargetState = STATE_RESUME;
            mMediaPlayer.start();
            prepareVideoView(mMediaPlayer, mMediaPlayerFactory);
        }
    }

    /**
     * Shows the controller, toggles playback, then refreshes the controller's play/pause button,
     * so the button matches the new state.
     */
    public void togglePlayPause() {
        if (mMediaController != null && !mMediaController.isShowing()) {
            mMediaController.show();
        }
        // toggle play pause (dvr mode is different)
        if (isDvr()) {
            doDvrPauseResume();
        } else {
            doPauseResume();
        }
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    /**
     * Live toggle trace: while playing, baseSuspend releases the player and sets state to IDLE. On
     * the next toggle canPlay is false, so baseResume reopens. A prepared or paused player is
     * started instead.
     */
    private void doPauseResume() {
        if (isPlaying()) {
            baseSuspend();
        } else if (canPlay()) {
            start();
        } else {
            baseResume();
        }
    }

    /**
     * DVR toggle trace: while playing, suspend sets SUSPEND. On the next toggle canPlay is true,
     * so start() continues the same player at its position.
     */
    private void doDvrPauseResume() {
        if (isPlaying()) {
            suspend();
        } else if (canPlay()) {
            start();
        } else {
            baseResume();
        }
    }

    @Override
    public int getDuration() {
        // Caches the first positive duration; a zero or negative answer is asked again on the next
        // call. Outside playback it returns -1 and clears the cache.
        if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            try {
                mDuration = mMediaPlayer.getDuration();
            } catch (Exception e) {
                Log.d("getDuration(): " + e.getMessage());
                mDuration = -1;
            }
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 outside playback or when the player throws.
        if (isInPlaybackState()) {
            try {
                return mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Log.d("getCurrentPosition(): " + e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        boolean result = false;
        try {
            // False when there is no usable player or the player throws.
            result = isInPlaybackState() && mMediaPlayer.isPlaying();
        } catch (Exception e) {
            Log.d("isPlaying(): " + e.getMessage());
        }
        return result;
    }

    /**
     * While a player exists, its own answer decides. Between openVideo and creation the factory
     * decides, and any factory other than the native one counts as remote.
     */
    public boolean isRemote() {
        boolean result = false;
        if (mMediaPlayer != null) {
            // currently in playing state
            result = mMediaPlayer.isRemote();
        } else if (mMediaPlayerFactory != null
                && !(mMediaPlayerFactory instanceof NativeMediaPlayerFactory)) {
            // currently in preparing state (mMediaPlayer = null), use factory
            result = true;
        }
        return result;
    }

    @Override
    public int getBufferPercentage() {
        return mCurrentBufferPercentage;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING;
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    /**
     * Both seek capabilities are reported as false to the controller; seekTo still forwards to the
     * player when called directly.
     */
    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public void setVolume(float left, float right) {
        // Uses the louder of the two channels, given on a 0..1 scale, as a fraction of
        // IMediaPlayer.MAX_VOLUME_LEVEL, truncated to an int.
        setVolume((int) (Math.max(left, right) * IMediaPlayer.MAX_VOLUME_LEVEL));
    }

    public void setVolume(int volume) {
        // The level is stored even with no player, but openVideo re-reads the system volume before
        // it creates the next player.
        mCurrentVolumeLevel = volume;
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer != null && mCurrentState != STATE_ERROR) {
                    mMediaPlayer.setVolume(volume);
                }
            } catch (Exception e) {
                Log.d("setVolume: " + e.getMessage());
            }
        }
    }

    /**
     * direction is +1 or -1 and the player returns its new level. The controller's volume bar
     * shows the stored level, which stays unchanged when there is no player.
     */
    public void adjustVolume(int direction) {
        if (mMediaPlayer != null) {
            mCurrentVolumeLevel = mMediaPlayer.adjustVolume(direction);
        }
        if (mMediaController != null) {
            mMediaController.notifyVolumeBar(mCurrentVolumeLevel);
        }
    }

    public int getVolume() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVolume();
    }

    @Override
    public void seekTo(int progress) {
        if (isInPlaybackState()) {
            try {
                mMediaPlayer.seekTo(progress);
            } catch (Exception e) {
                Log.d("seekTo: " + e.getMessage());
            }
        }
    }

    /**
     * When the controller is in fullscreen, the status bar is shown on the parent 10 ms later. The
     * actual resize is left to the change-size listener.
     */
    public void changeSize(boolean isFullScreen) {
        // change size in mediacontroller
        if (mMediaController != null && mMediaController.isFullscreen()) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View anchorView = (mInstanceView.getParent() instanceof View)
                            ? (View) mInstanceView.getParent() : mInstanceView;
                    if (anchorView != null) {
                        Honeycomb.showStatusBar(anchorView);
                    }
                }
            }, 10);
        }
        // change size in videoplayer
        if (mOnChangeSizeListener != null) {
            mOnChangeSizeListener.onChangeSizeChannel(isFullScreen);
        }
    }

    /**
     * Hides both the controls and the loading indicator, each only if it is showing.
     */
    public void hideAllControls() {
        if (mMediaController != null) {
            Log.d("VideoViewExt: hideAllControls");
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            }
            if (mMediaController.isShowingLoading()) {
                mMediaController.hideLoading();
            }
        }
    }

    public interface OnBrokenChannelListener {
        void onBrokenChannel();
    }

    /**
     * In this class only onHideChannel is called, with true, from the close button of the error
     * dialog.
     */
    public interface OnCloseChannelListener {
        void onCloseChannel(boolean isError);
        void onHideChannel(boolean isError);
    }

    public interface OnChangeSizeListener {
        void onChangeSizeChannel(boolean isFullScreen);
    }

    /**
     * isActive is true when the controls were just shown and false when they were hidden.
     */
    public interface OnMediaControllerClickListener {
        void onClick(boolean isActive);
    }

    public void setOnMediaControllerClickListener(OnMediaControllerClickListener listener) {
        mOnMediaControllerClickListener = listener;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public int getAudioSessionId() {
        // Returns 0 when there is no player, the platform is older than Gingerbread, or the player
        // is not the native one.
        return mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && mMediaPlayer instanceof MediaPlayerNative
                ? ((MediaPlayerNative) mMediaPlayer).getAudioSessionId() : 0;
    }

    /**
     * A UPnP device selects DLNA playback and anything else selects local playback. Only the
     * factory changes here; the running player continues until the next openVideo.
     */
    public void setOutputDevice(IOutputDevice device) {
        // set media player factory
        if (device instanceof IUpnpDevice) {
            mMediaPlayerFactory = new DlnaMediaPlayerFactory();
        } else {
            mMediaPlayerFactory = new NativeMediaPlayerFactory();
        }
        prepareVideoView(mMediaPlayer, mMediaPlayerFactory);
    }

    /**
     * Updates the device-name label in the parent. When remote, the label is shown and blinking on
     * a black background; otherwise the label is hidden and the video is brought in front on a
     * transparent background.
     */
    private void prepareVideoView(IMediaPlayer mediaPlayer, AMediaPlayerFactory mediaPlayerFactory) {
        // The parent is cast to FrameLayout, so this view must sit directly inside one or the cast
        // throws.
        FrameLayout frameLayout = (FrameLayout) getParent();
        if (frameLayout != null) {
            final TextView textView = (TextView) frameLayout.findViewById(R.id.videoplayer_upnp_device);
            if (textView != null) {
                // && binds tighter than ||, so either a remote factory or a remote player makes
                // the label visible.
                if (mediaPlayerFactory != null && mediaPlayerFactory.isMediaPlayerRemote() ||
                        mediaPlayer != null && mediaPlayer.isRemote()) {
                    textView.setVisibility(View.VISIBLE);
                    IOutputDevice device = OutputDeviceController.getInstance().getCurrentOutputDevice();
                    // Assumes the controller reports a current output device whenever playback is
                    // remote; a null device would throw here.
                    textView.setText(device.getFriendlyName());
                    textView.bringToFront();

                    // blink animation
                    final Animation blinkAnimationOff = new AlphaAnimation(1.0f, 0.5f);
                    blinkAnimationOff.setDuration(1000);
                    final Animation blinkAnimationOn = new AlphaAnimation(0.5f, 1.0f);
                    blinkAnimationOn.setDuration(1000);

                    // add animations listener
                    blinkAnimationOff.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (textView != null && mCurrentState == STATE_PLAYING
                                    && textView.getVisibility() == View.VISIBLE) {
                                textView.startAnimation(blinkAnimationOn);
                            }
                        }
                    });
                    blinkAnimationOn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (textView != null && mCurrentState == STATE_PLAYING
                                    && textView.getVisibility() == View.VISIBLE) {
                                textView.startAnimation(blinkAnimationOff);
                            }
                        }
                    });
                    if (mCurrentState == STATE_PLAYING) {
                        textView.startAnimation(blinkAnimationOff);
                    }

                    setBackgroundColor(Color.BLACK);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                    bringToFront();
                    setBackgroundColor(Color.TRANSPARENT);
                }
                frameLayout.requestLayout();
                frameLayout.invalidate();
            }
        }
    }
    //endregion

    //region players
    // abstract player factory
    private static abstract class AMediaPlayerFactory {
        public interface IOnCreateListener {
            void onMediaPlayerCreate(IMediaPlayer mediaPlayer);
        }
        private IOnCreateListener onCreateListener;
        public abstract IMediaPlayer create();
        public abstract boolean isMediaPlayerRemote();
        public void createAsync() {
            // run mediaplayer create async
            Runnable createRunnableTask = new Runnable() {
                public void run() {
                    // create mediaplayer
                    IMediaPlayer mediaPlayer = create();
                    // fire on create listener
                    IOnCreateListener onCreateListener = getOnCreateListener();
                    if (onCreateListener != null) {
                        onCreateListener.onMediaPlayerCreate(mediaPlayer);
                    }
                }
            };
            Thread thread = new Thread(createRunnableTask);
            thread.start();
        }
        public IOnCreateListener getOnCreateListener() {
            return onCreateListener;
        }
        public void setOnCreateListener(IOnCreateListener onCreateListener) {
            this.onCreateListener = onCreateListener;
        }
    }

    // native player factory
    private class NativeMediaPlayerFactory extends AMediaPlayerFactory {
        /**
         * Runs on the worker thread. Every listener is attached before setDataSource and
         * prepareAsync, so no early callback is lost. Then the surface is attached and preparation
         * starts asynchronously.
         */
        public IMediaPlayer create() {
            // get push url
            Uri pushUri = (mDataSource != null) ? mDataSource.getUri() : null;
            // create instance
            final MediaPlayerNative mediaPlayer = new MediaPlayerNative();
            // set listeners and prepare data
            try {
                mediaPlayer.setOnPreparedListener(mPreparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                mediaPlayer.setOnCompletionListener(mCompletionListener);
                mediaPlayer.setOnErrorListener(mErrorListener);
                mediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                mediaPlayer.setOnInfoListener(mInfoUpdateListener);
                mediaPlayer.setDataSource(mDataSource);
                mediaPlayer.setDisplay(mSurfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(mCurrentVolumeLevel);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.prepareAsync();
            } catch (IOException ex) {
                // Open failures mark ERROR and post the error listener to the UI thread. The null
                // return also makes openVideo's Runnable show the start-failure dialog.
                Log.w(TAG, "Unable to open content: " + pushUri, ex);
                mCurrentState = STATE_ERROR;
                mTargetState  = STATE_ERROR;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                });
                return null;
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "Unable to open content: " + pushUri, ex);
                mCurrentState = STATE_ERROR;
                mTargetState  = STATE_ERROR;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                });
                return null;
            } catch (IllegalStateException ex) {
                // An IllegalStateException is only logged. State stays at PREPARING and the null
                // return leads to the start-failure dialog.
                Log.w(TAG, "Unable prepare: " + pushUri, ex);
                return null;
            }
            return mediaPlayer;
        }

        @Override
        public boolean isMediaPlayerRemote() {
            return false;
        }
    }

    // dlna player factory
    private class DlnaMediaPlayerFactory extends AMediaPlayerFactory {
        @Override
        public IMediaPlayer create() {
            MediaPlayerDlna mediaPlayer = new MediaPlayerDlna(MainActivity.getInstance());
            mediaPlayer.setOnRendererCommandResultListener(mOnRendererCommandResultListener);
            mediaPlayer.setOnPreparedListener(mPreparedListenerDlna);
            mediaPlayer.setVolume(mCurrentVolumeLevel);
            try {
                mediaPlayer.setDataSource(mDataSource);
            } catch (IOException ignore) {
                return null;
            }
            mediaPlayer.prepareAsync();
            return mediaPlayer;
        }

        @Override
        public boolean isMediaPlayerRemote() {
            return true;
        }
    }
    //endregion

    //region Runnables
    private Runnable mLoadingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            hideLoadingAfterPlay();
            if (mMediaController != null && mMediaController.isShowingLoading()) {
                mUiHandler.postDelayed(mLoadingTimeoutTask, 1000);
            }
        }
    };
    //endregion

    //region Listeners
    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        // Reads the size from the player rather than the parameters. The Last pair is overwritten
        // even with zeros, but the surface buffer is fixed only for a non-zero size.
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            mVideoWidthLast = mVideoWidth;
            mVideoHeightLast = mVideoHeight;
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
            }
        }
    };

    /**
     * Starts at once. On Honeycomb and later the loading indicator stays until the renderer's
     * command result hides it.
     */
    MediaPlayerDlna.IOnPreparedListener mPreparedListenerDlna = new MediaPlayerDlna.IOnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayerDlna mp) {
            mCurrentState = STATE_PREPARED;
            start();
            if (mMediaController != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                        && mMediaController.isShowingLoading()) {
                    mMediaController.hideLoading();
                } else if (!mMediaController.isShowingLoading()) {
                    mMediaController.showLoading();
                }
            }
        }
    };

    /**
     * Enables the controls and starts when the target is PLAYING. When the video has a size and
     * the surface does not match it yet, starting is left to surfaceChanged. Example: a 1280x720
     * video on a surface still 1920x1080 calls setFixedSize; surfaceChanged then reports 1280x720
     * and starts.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            Log.d("VideoViewExt: onPrepared");

            mCurrentState = STATE_PREPARED;
            mCanPause = false;

            if (mOnPreparedListener != null) {
                // The external listener gets mMediaPlayer cast to MediaPlayerNative, which may
                // still be null if this fires before openVideo's Runnable has stored the player.
                mOnPreparedListener.onPrepared((MediaPlayerNative) mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            if (mVideoWidth > 0 && mVideoHeight > 0) {
                mVideoWidthLast = mVideoWidth;
                mVideoHeightLast = mVideoHeight;
            }

            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                    if (mTargetState == STATE_PLAYING) {
                        start();
                    }
                }
            } else {
                if (mTargetState == STATE_PLAYING) {
                    start();
                }
            }

            // set loading dialog
            if (mMediaController != null) {
                // Below Honeycomb, loading is hidden as soon as the player is prepared. On later
                // platforms it stays, and the polling task clears it once the position moves.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                        && mMediaController.isShowingLoading()) {
                    mMediaController.hideLoading();
                } else if (!mMediaController.isShowingLoading()) {
                    mMediaController.showLoading();
                }

                // hide loading once playback has started
                startLoadingTimeout();
            }
        }
    };

    /**
     * Called for each renderer command. A Play result sets PLAYING on success and back to
     * PREPARING on failure. UI work goes through post() to run on the view's thread.
     */
    private IRendererCommand.IOnResultListener mOnRendererCommandResultListener = new IRendererCommand.IOnResultListener() {
        @Override
        public void onRendererCommandResult(final ActionCallback actionCallback, final boolean isSuccess) {
            // check if result is play
            if (actionCallback instanceof Play) {
                if (isSuccess) {
                    mCurrentState = STATE_PLAYING;
                } else {
                    mCurrentState = STATE_PREPARING;
                }
            }
            // log result
            Log.d("DLNA command successful: " + isSuccess + ". Command: " + actionCallback);

            // hide loading
            post(new Runnable() {
                @Override
                public void run() {
                    if (mMediaController != null) {
                        mMediaController.setEnabled(true);
                        if (mMediaController.isShowingLoading()) {
                            mMediaController.hideLoading();
                        }
                    }
                }
            });

            // show dialog
            if (!isSuccess && (actionCallback == null
                               || actionCallback instanceof Play
                               || actionCallback instanceof SetAVTransportURI
                               || actionCallback instanceof Stop)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The first failure stops playback and marks the player dirty.
                        // stopPlayback clears mMediaPlayer, so failures posted later for the same
                        // player return at this check.
                        if (!(mMediaPlayer instanceof MediaPlayerDlna)) {
                            return;
                        }
                        MediaPlayerDlna dlnaMediaPlayer = (MediaPlayerDlna) mMediaPlayer;
                        if (!dlnaMediaPlayer.isDirty()) {
                            stopPlayback();
                            dlnaMediaPlayer.setDirty(true);
                        }
                        if (!dlnaMediaPlayer.isDirty()) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.upnp_video_sharing)
                            .setMessage(R.string.upnp_video_connection_lost);
                        // Retry reopens the same source with the current factory. Search opens the
                        // output-device chooser, which reports through
                        // mOutputDeviceChangeListener. Close stops playback and hides the player.
                        builder.setPositiveButton(R.string.buttons_retry,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    openVideo();
                                    }
                                });
                        builder.setNeutralButton(R.string.buttons_search,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DataSource dataSource = getDataSource();
                                        boolean isUpnpEnabled = dataSource != null ? dataSource.isUpnpEnabled() : false;
                                        OutputDeviceController controller = OutputDeviceController.getInstance();
                                        controller.chooseOutputDevice(mContext, mOutputDeviceChangeListener, isUpnpEnabled);
                                    }
                                });
                        builder.setNegativeButton(R.string.buttons_close,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        stopPlayback();
                                        MainActivity.getInstance().hidePlayer();
                                    }
                                });
                        builder.create().show();
                    }
                });
            }
        }
    };

    /**
     * Stops playback only while playing, swaps the factory for the new device, then reopens the
     * current source on it; openVideo releases any player that is left.
     */
    private IOnOutputDeviceChangeListener mOutputDeviceChangeListener = new IOnOutputDeviceChangeListener() {
        @Override
        public void onOutputDeviceChange(IOutputDevice outputDevice) {
            if (isPlaying()) {
                stopPlayback();
            }
            setOutputDevice(outputDevice);
            openVideo();
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
        // Both states become PLAYBACK_COMPLETED, so surfaceChanged and onPrepared will not restart
        // playback.
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState  = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.notifyComplete();
                mMediaController.hide();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion((MediaPlayerNative) mMediaPlayer);
            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener =
        new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // After a seek, the controller is shown so the new position is visible.
                if (mMediaController != null && !mMediaController.isShowing()) {
                    mMediaController.show();
                }
            }
    };

    private MediaPlayer.OnErrorListener mErrorListener =
            new MediaPlayer.OnErrorListener() {
        // Switches the stored quality setting on every error, whichever way it was set. The state
        // moves to ERROR, and the dialog is built only when no external listener handled the
        // error.
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Log.d(TAG, "Error: " + framework_err + "," + impl_err);
            // toggle video quality
            try {
                Log.d(TAG, "Set current quality to low...");
                API.getInstance().getSetting().setCurrentQuality(
                        !API.getInstance().getSetting().isCurrentQualityHigh());
            } catch (Exception e) {
                Log.d("setCurrentQuality: " + e.getMessage());
            }
            // notify errors
            mCurrentState = STATE_ERROR;
            mTargetState  = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // let the external error listener handle the error first
            if (mOnErrorListener != null
                    && mOnErrorListener.onError((MediaPlayerNative) mMediaPlayer,
                                                framework_err, impl_err)) {
                return true;
            }
            // Without a window token no dialog can be shown, so the error is consumed with no UI.
            if (getWindowToken() != null) {
                int messageId;

                if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                    messageId = R.string.widget_videoview_error_text_invalid_progressive_playback;
                } else {
                    messageId = R.string.widget_videoview_error_text_unknown;
                }
                // notify the completion listener too
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion((MediaPlayerNative) mMediaPlayer);
                }
                // Only one error dialog at a time. A second error while it is open returns early.
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    return true;
                }
                try {
                    mErrorDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.widget_videoview_error_title)
                        .setMessage(
                                mContext.getString(messageId)
                                + "\n\n"
                                + mContext.getString(R.string.widget_videoview_error_text_suppport)
                                + Integer.toString(framework_err) + " ("
                                + Integer.toString(impl_err) + ")"
                         )
                        .setPositiveButton(R.string.buttons_retry,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // retry
                                        if (mMediaPlayer != null) {
                                            openVideo();
                                            start();
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.buttons_close,
                                new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int whichButton) {
                                 if (mMediaController != null) {
                                     mMediaController.hide();
                                     mMediaController.hideLoading();
                                 }
                                 // close player
                                 if (mOnCloseChannelListener != null) {
                                     mOnCloseChannelListener.onHideChannel(true);
                                 }
                             }
                         })
                        .setNeutralButton(R.string.buttons_broken,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (mMediaController != null) {
                                        mMediaController.hide();
                                        mMediaController.hideLoading();
                                    }
                                    // inform app that channel is broken
                                    if (mOnBrokenChannelListener != null) {
                                        mOnBrokenChannelListener.onBrokenChannel();
                                    }
                                }
                         })
                        .setCancelable(false)
                        .show();
                } catch (Exception e) {
                    Log.d(TAG, "onError(): " + e.getMessage());
                }
            }
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private MediaPlayer.OnInfoListener mInfoUpdateListener =
            new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Buffering start and end show and hide the loading indicator. Returning false
                    // leaves the default info handling in place.
                    if (mMediaController != null) {
                        // buffering on
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            Log.d("VideoViewExt: buffering start");
                            mMediaController.showLoading();
                        }
                        // buffering off
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            Log.d("VideoViewExt: buffering end");
                            mMediaController.hideLoading();
                        }
                    }
                    return false;
                }
    };

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        // Second half of onPrepared's deferred start: once the surface matches the video size and
        // the target is PLAYING, a stopped player is started. The controller is reshown to follow
        // the new layout.
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            boolean isValidState = (mTargetState == STATE_PLAYING);
            boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()
                    && isValidState && hasValidSize) {
                start();
            }
            if (mMediaController != null) {
                mMediaController.reshow();
            }
        }

        // Stores the holder, then opens the video unless MainActivity has DVR playback pending (a
        // non-empty getPlayDvr) or a remote player is already running; a local player is reopened.
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer == null || !isRemote()) {
                boolean isDvrMode = MainActivity.getInstance().getPlayDvr() != null
                        && !MainActivity.getInstance().getPlayDvr().equals("");
                if (!isDvrMode) {
                    openVideo();
                }
            }
        }

        // Clearing the holder stops further openVideo calls; playback is stopped whether local or
        // remote.
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            stopPlayback();
        }
    };
    //endregion

    //region gesture detector
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Double tap asks for fullscreen, but only while the loading indicator is hidden.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mMediaController != null && !mMediaController.isShowingLoading()) {
                changeSize(true);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mMediaController != null) {
                toggleMediaControlsVisiblity();
            }
            return true;
        }
    };

    // pinch
    private SupportScaleGestureDetector.OnScaleGestureListener mScaleListener
            = new SupportScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(SupportScaleGestureDetector detector) {
            return true;
        }
        @Override
        public boolean onScale(SupportScaleGestureDetector detector) {
            return true;
        }
        @Override
        public void onScaleEnd(SupportScaleGestureDetector detector) {
            if (mMediaController != null && !mMediaController.isShowingLoading()) {
                changeSize(detector.getScaleFactor() >= 1);
            }
        }
    };
    //endregion

}
