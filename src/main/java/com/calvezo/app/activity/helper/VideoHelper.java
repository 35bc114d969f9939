/*
 * Drives the main screen's video player. The constructor and init attach a media controller and
 * listeners to the player view. start(int) checks whether the channel may be played, then either
 * hands the id to the ads helper or asks the activity's async task manager for channel info.
 * onChannelInfo stores the ChannelInfo and schedules playChannel, which picks a high or low stream
 * in getChannelStream and passes a DataSource to the player in internalPlay. Most branches depend
 * on mChannelInfo, mChannelId and the fullscreen state the activity sets through setState. Once
 * playback starts, a watch-timeout timer is armed; when it fires, playback stops and the user is
 * sent to subscriptions or login.
 */
package com.calvezo.app.activity.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.activity.AboutActivity;
import com.calvezo.app.activity.LoginActivity;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.activity.SubscriptionsActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.ChannelInfo;
import com.calvezo.app.api.model.ChannelStream;
import com.calvezo.app.api.model.RecordingRequest;
import com.calvezo.app.api.util.HttpResponse;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.mediaplayer.DataSource;
import com.calvezo.app.upnp.OutputDeviceController;
import com.calvezo.app.util.AsyncTaskManager.Command.BrokenChannelCommand;
import com.calvezo.app.util.AsyncTaskManager.Command.ChannelInfoCommand;
import com.calvezo.app.util.AsyncTaskManager.Command.RecordRequestCommand;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.widget.MediaController.MediaController;
import com.calvezo.app.widget.VideoViewExt;
import com.calvezo.upnp.model.device.IOutputDevice;

public class VideoHelper {

	/**
	 * Values stored in mCurrentState through setState. STATE_FULLSCREEN decides, in most teardown
	 * paths, whether the activity must hide the player first; STATE_HIDDEN is read only when the
	 * activity starts.
	 */
	public final static int STATE_HIDDEN     = 1;
	public final static int STATE_VISIBLE    = 2;
	public final static int STATE_FULLSCREEN = 3;

	private MainActivity    mActivity;
	private Context         mContext;
	private VideoViewExt    mVideoPlayer;
	private AdsHelper       mAdsHelper;
	private RelativeLayout  mVideoInfo;
	private TextView        mVideoInfoMessage;
	private MediaController mVideoController;

	// current state
	private Toast   mToaster;
	/**
	 * Starts at 0, which matches none of the state constants until the activity calls setState.
	 */
	private int     mCurrentState;
	/**
	 * Set in activityOnPause when the player was playing or still held a url. activityOnStart
	 * reads it to choose between resuming and a full reset.
	 */
	private boolean mPlayAfterPause;
	/**
	 * Last id passed to start(int); comparing against it tells start whether the channel is new.
	 * The adult dialog sets it to -1 so the confirmed restart counts as new.
	 */
	private int     mChannelId;
	/**
	 * Holds the local-channel wait dialog and also the adult confirmation dialog, so
	 * mLocalChannelTask dismisses whichever of them is showing.
	 */
	private AlertDialog mLocalChannelDialog;
	/**
	 * Built once on first use and shown again for later recordings; its text fields are cleared
	 * after each use.
	 */
	private AlertDialog mSaveRecordingsDialog;
	/**
	 * One-shot pass set by mLocalChannelTask so the next playChannel skips the wait dialog.
	 * playChannel clears it as soon as it takes the play path.
	 */
	private boolean mCanPlayLocal       = false;
	/**
	 * After one confirmation it stays true for the life of this helper, so adult channels are no
	 * longer asked about.
	 */
	private boolean mIsAdultConfirmed   = false;
	/**
	 * Lets showStreamErrorDialog suppress the first stream error for the channel saved in
	 * settings; it flips to false after that single suppression.
	 */
	private boolean mErrorDialogCanCancel = true;
	/**
	 * True after start(String); internalPlay then titles the source from the activity's DVR title
	 * instead of the channel data.
	 */
	private boolean mIsDVR = false;

	/**
	 * Chooses how the player is hidden: through visibility when true, or by shrinking it to 8 by 8
	 * pixels when false. isPlayerHidden, playerHide and playerShow all branch on it.
	 */
	private boolean mIsRealHidePlayer = true;

	// watch timeout handler
	private Handler mWatchTimeoutHandler = new Handler();
	/**
	 * A separate handler is needed because resetWatchTimeoutTimer removes every callback on
	 * mWatchTimeoutHandler; sharing that handler would also cancel a pending local-channel start.
	 */
	private Handler mLocalChannelTimeoutHandler = new Handler();

	// api instances
	private ChannelInfo mChannelInfo;
	/**
	 * Url and quality ("high", "low" or empty) of the stream now in use, set by
	 * setChannelStreamInfo. Both are empty for DVR urls and right after new channel info arrives,
	 * which keeps broken-channel reports from going out in those cases.
	 */
	private String mChannelInfoStream;
	private String mChannelInfoQuality;

	// Run methods
	private Runnable mLoadPlayerStream = new Runnable() {
		@Override
		public void run() {
			playChannel();
		}
	};

	/**
	 * Runs only when a valid channel is loaded. It stops and clears the player, leaves fullscreen,
	 * shows the info panel and hides ads. A report is queued only when a stream url is known.
	 */
	private VideoViewExt.OnBrokenChannelListener mBrokenChannelListener = new VideoViewExt.OnBrokenChannelListener() {
		@Override
		public void onBrokenChannel() {
			if (isValidChannelInfo()) {
				if (mVideoPlayer != null) {
					mVideoPlayer.stopPlayback();
				}
				if (getState() == STATE_FULLSCREEN) {
					mActivity.hidePlayer();
				}
				mVideoPlayer.clearVideoSource();
				showPlayerInfo(true);
				getAdsHelper().hide();
				if (mChannelInfoStream != null && mChannelInfoStream.length() > 0) {
					Toast.makeText(mContext, mContext.getString(R.string.videoplayer_broken_channel_reporting), Toast.LENGTH_SHORT).show();
					mActivity.getAsyncTaskManager().setupTask(new Task(new BrokenChannelCommand(mChannelInfo.getId(),
							mChannelInfoStream, mChannelInfoQuality)));
				}
			}
		}

	};

	/**
	 * On a close request in fullscreen, the player only leaves fullscreen. On small screens the
	 * source is also cleared and the panel shown. Outside fullscreen, an error closes the
	 * activity; otherwise the channel helper asks before exiting.
	 */
	private VideoViewExt.OnCloseChannelListener mCloseChannelListener = new VideoViewExt.OnCloseChannelListener() {
		@Override
		public void onCloseChannel(boolean isError) {
			if (getState() == STATE_FULLSCREEN) {
				mActivity.hidePlayer();
				if (!ScreenHelper.isLargeScreen()) {
					// on small display hide player too!
					showPlayerInfo(true);
					getAdsHelper().hide();
					if (mVideoPlayer != null) {
						mVideoPlayer.clearVideoSource();
					}
				}
			} else {
				if (isError) {
					mActivity.finish();
				} else if (mActivity.getChannelHelper() != null) {
					mActivity.getChannelHelper().showExitDialog();
				}
			}
		}
		// Suspends playback before the same teardown as a broken channel, but sends no report.
		@Override
		public void onHideChannel(boolean isError) {
			suspend();
			if (getState() == STATE_FULLSCREEN) {
				mActivity.hidePlayer();
			} 
			mVideoPlayer.clearVideoSource();
			showPlayerInfo(true);
			getAdsHelper().hide();
		}
	};

	/**
	 * The isFullScreen argument is ignored; toggleFullscreen decides from this helper's own state.
	 */
	private VideoViewExt.OnChangeSizeListener mChangeSizeListener = new VideoViewExt.OnChangeSizeListener() {
		@Override
		public void onChangeSizeChannel(boolean isFullScreen) {
			toggleFullscreen();
		}
	};

	/**
	 * Switches between the two stream urls of the loaded channel. If the requested quality has no
	 * url, the controller is set back to the other quality, a toast is shown and playback is left
	 * alone.
	 */
	private MediaController.OnStreamChangedListener mStreamChangeListener = new MediaController.OnStreamChangedListener() {
		@Override
		public void onStreamChange(int streamType) {

			if (isValidChannelInfo()) {

				String url, quality;

				if (streamType == MediaController.STREAM_HIGH) {
					quality = "high";
					url = mChannelInfo.getStreamHigh().getUrl();
					if (url == null) {
						mVideoController.setStream(MediaController.STREAM_LOW);
						mVideoController.updateStreamToggler();
						// Try change stream back and notify user!
						showToast(mContext.getString(R.string.videoplayer_streamhigh_notfound));
					}
				} else {
					quality = "low";
					url = mChannelInfo.getStreamLow().getUrl();
					if (url == null) {
						mVideoController.setStream(MediaController.STREAM_HIGH);
						mVideoController.updateStreamToggler();
						// Try change stream back and notify user!
						showToast(mContext.getString(R.string.videoplayer_streamlow_notfound));
					}
				}

				// Order matters here: the chosen quality is recorded and saved first, then the
				// player restarts with the channel's title, group and logo. The timer is re-armed
				// because getWatchTimeout reads the stream the controller now shows.
				if (url != null) {
					setChannelStreamInfo(url, quality);
					mVideoPlayer.stopPlayback();
					Channel channel = CalveZoTV.getChannel(mChannelInfo.getId());
					DataSource dataSource = new DataSource.Builder(Uri.parse(url))
							.setTitle(channel.getTitle())
							.setCreator(channel.getGroup())
							.setArtUri(Uri.parse(channel.getLogoExtraBig()))
							.setUpnpEnabled(channel.isUpnpEnabled())
							.build();
					mVideoPlayer.setDataSource(dataSource);
					mVideoPlayer.start();
					startWatchTimeoutTimer(getWatchTimeout());
				}

			}
		}
	};

	/**
	 * onRecordingStart returns false when the user is not logged in, and the controller can act on
	 * that. onRecordingStop returns the result of checkRecordingStatus, which is false when the
	 * last recording request is invalid.
	 */
	private MediaController.OnRecordingListener mRecordingListener = new MediaController.OnRecordingListener() {

		@Override
		public boolean onRecordingStart() {
			boolean status = true;
			if (!API.getInstance().isLoggedIn()) {
				showToast(R.string.record_not_logged);
				status = false;
			} else {
				if (mChannelInfo != null) {
					mChannelInfo.startRecording();
				}
			}
			return status;
		}

		@Override
		public boolean onRecordingStop() {
			boolean status = true;
			if (mChannelInfo != null) {
				mChannelInfo.stopRecording();
				status = checkRecordingStatus();
			}
			return status;
		}
	};

	// Runnable for ChannelInfo Local
	private Runnable mLocalChannelTask = new Runnable() {

		@Override
		public void run() {
			// Runs once the local channel's start timeout has passed. It closes the wait dialog (a
			// failure there is only logged), grants the one-shot mCanPlayLocal pass and calls
			// playChannel again.
			if (mLocalChannelDialog != null && mLocalChannelDialog.isShowing()) {
				try {
					mLocalChannelDialog.dismiss();
				} catch(Exception ex) {
					Log.d(ex.getMessage());
				}
			}
			mCanPlayLocal = true;
			playChannel();
		}

	};

	// Runnable for watch timeout
	private Runnable mWatchTimeoutTask = new Runnable() {

		@Override
		public void run() {
			Log.d("VideoHelper: startWatchTimeoutTimer => TIMEOUT");

			// The playing state is read before stop(), because stopping changes it. Only a stream
			// that was really playing leads to the subscription or login prompts below.
			boolean wasPlaying = (mVideoPlayer != null && mVideoPlayer.isPlaying());
			stop();

			if (getState() == STATE_FULLSCREEN) {
				mActivity.hidePlayer();
			}

			mVideoPlayer.clearVideoSource();
			setPlayerInfoExpired(true);
			showPlayerInfo(true);
			getAdsHelper().hide();

			// Routing example: a logged-in user on a free-SD channel who was watching the high
			// stream gets the free-SD offer; on the low stream they go to subscriptions. A
			// logged-out user goes to login with "needFreeSD" carrying the channel id, or with
			// "needSubscription".
			if (wasPlaying) {
				boolean isHighStreamPlaying = (mVideoController != null && mVideoController.isHighStream());
				boolean isShowFreeSd = false;
				if (mChannelId > 0) {
					Channel channel = CalveZoTV.getChannel(mChannelId);
					if (channel != null) {
						boolean isChannelFreeSd = channel.isFreeSdMode();
						if (isChannelFreeSd && isHighStreamPlaying) {
							isShowFreeSd = true;
						}
					}
				}
				if (API.getInstance().isLoggedIn()) {
					if (isShowFreeSd) {
						showFreeSdDialog();
					} else {
						mActivity.startActivity(new Intent(mContext, SubscriptionsActivity.class));
					}
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					if (isShowFreeSd) {
						intent.putExtra("needFreeSD", mChannelId);
					} else {
						intent.putExtra("needSubscription", true);
					}
					mActivity.startActivityForResult(intent, MainActivity.ACTIVITY_REQUEST_LOGIN);
				}
			}

		}

	};

	// CalveZo logo click listener
	private View.OnClickListener mVideoLogoClickListener = new View.OnClickListener() {
		// Tapping the logo on the info panel opens the about screen.
		@Override
		public void onClick(View view) {
			Log.d("VideoHelper: VideoLogo click");

			mActivity.startActivity(new Intent(mContext, AboutActivity.class));

		}
	};

	// Player OnClick (hide keyboard)
	private VideoViewExt.OnMediaControllerClickListener mMediaControllerClickListener = new VideoViewExt.OnMediaControllerClickListener() {
		// Any tap on the player controls closes the search action's soft keyboard, if the activity
		// has a search action.
		@Override
		public void onClick(boolean isPlay) {
			if (mActivity != null) {
				if (mActivity.mSearchAction != null) {
					mActivity.mSearchAction.hideKeyboard();
				}
			}
		}
	};

	// Construct
	@SuppressLint("ShowToast")
	public VideoHelper() {

		// Takes the activity singleton and looks up views by id, so it must be created after
		// MainActivity has set its layout. init() runs last because it attaches listeners to the
		// player view found here.
		Log.d("Construct: VideoHelper()");

		mActivity    = MainActivity.getInstance();
		mContext     = mActivity.getContext();
		mVideoPlayer = (VideoViewExt) mActivity.findViewById(R.id.videoplayer_videoview);

		// Video info
		mVideoInfo = (RelativeLayout) mActivity.findViewById(R.id.videoplayer_information);
		mVideoInfoMessage = (TextView) mActivity.findViewById(R.id.videoplayer_information_text);

		// Init toaster
		mToaster = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

		// Set version number
		TextView textVersion = (TextView) mActivity.findViewById(R.id.videoplayer_information_version);
		// The version label is optional in the layout; debug API builds add " (DEV)" to the text.
		if (textVersion != null) {
			String version = CalveZoTV.getVersion();
			textVersion.setText(API.isAndroidDebug ? (version + " (DEV)") : version);
		}

		// Set logo image
		ImageView logoImage = (ImageView) mActivity.findViewById(R.id.videoplayer_information_logo);
		if (logoImage != null) {
			logoImage.setOnClickListener(mVideoLogoClickListener);
		}

		// Init ads helper
		mAdsHelper = new AdsHelper(this);

		// Init locals!
		init();
	}

	public AdsHelper getAdsHelper() {
		return mAdsHelper;
	}

	public VideoViewExt getPlayer() { return mVideoPlayer; }

	// Start video
	public void start(int id) {
		// Starts a channel on the current output device.
		start(id, null);
	}

	// Start channel, optionally on the specified output device
	public void start(int id, IOutputDevice specifiedOutputDevice) {
		// The "new channel" test reads mChannelId before it is overwritten. Playback and every
		// watch-timeout callback are cleared before any check, so a blocked channel does not keep
		// playing the previous stream.
		mIsDVR = false;
		boolean isNewChannel = (mChannelId != id);
		mChannelId = id;
		Channel channel = CalveZoTV.getChannel(id);

		mVideoPlayer.stopPlayback();
		resetWatchTimeoutTimer();
		
		if (specifiedOutputDevice != null) {
			mVideoPlayer.setOutputDevice(specifiedOutputDevice);
		}
		
		// Checks run in this order: parental block, then external link channels (opened through
		// ACTION_VIEW), then the adult prompt. An unknown id (null channel) skips all three and
		// goes to the play path.
		if (channel != null && !channel.isWatchable()) {
			showParentalControlDialog();
		} else if (channel != null && channel.isFake()) {
			showPlayerInfo(true);
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(channel.getUrl()));
			mActivity.startActivity(intent);
		} else if (channel != null && channel.isAdultContent() && !mIsAdultConfirmed) {
			showAdultDialog();
		} else {
			getAdsHelper().hide();
			// Example: starting channel 7 twice in a row skips the ads helper the second time and
			// requests channel info directly.
			if (isNewChannel) {
				getAdsHelper().showOrPlay(id);
			} else {
				sendChannelInfoRequest(id);
			}
		}

	}

	// Start play video
	public void start(String url) {
		start(url, null);
	}
	
	/**
	 * Plays a recording url with no channel info request. The stream fields are emptied so no
	 * broken-channel report is sent, and the quality toggle is turned off because only one url
	 * exists.
	 */
	public void start(String url, IOutputDevice specifiedOutputDevice) {
		mIsDVR = true;
		mVideoPlayer.stopPlayback();
		getAdsHelper().hide();
		resetWatchTimeoutTimer();
		
		if (specifiedOutputDevice != null) {
			mVideoPlayer.setOutputDevice(specifiedOutputDevice);
		}
		
		this.mChannelInfoStream = "";
		this.mChannelInfoQuality = "";

		if (mVideoController != null) {
			mVideoController.setStreamTogglerEnabled(false);
		}
		playChannel(url);
	}

	public boolean isDvr() {
		return mIsDVR;
	}

	// Request channel info; playback starts when it arrives
	public void sendChannelInfoRequest(int channelId) {

		// An id of zero or less is only logged; no request is sent.
		if (channelId <= 0) {

			Log.d("Invalid channel id for channel info request!");

		} else {

			// The requested quality follows isLowStreamSelected. The loading dialog cannot be
			// cancelled until onChannelInfo makes it cancelable again.
			String streamQuality = (isLowStreamSelected() ? "low" : "high");
			Task task = new Task(new ChannelInfoCommand(channelId, streamQuality));
			task.setMessage(mContext.getString(R.string.loading_channel_info));
			mActivity.setAsyncDialogCancelable(false);
			mActivity.getAsyncTaskManager().setupTask(task);

		}

	}

	/**
	 * Sends the last recording request stored on the channel info. Null title or description keeps
	 * the existing value, but an empty dialog field gives "" and does replace it.
	 */
	private void sendRecordingsRequest(String title, String description) {

		RecordingRequest recording = null;

		if (mChannelInfo != null) {
			recording = mChannelInfo.getLastRecording();
		}

		if (recording == null || !recording.isValid()) {
			showToast(R.string.error_internal);
		} else {
			if (title != null) {
				recording.setTitle(title);
			}
			if (description != null) {
				recording.setDescription(description);
			}
			Task task = new Task(new RecordRequestCommand(recording));
			task.setMessage(mContext.getString(R.string.loading_recordings_request));
			mActivity.setAsyncDialogCancelable(false);
			mActivity.getAsyncTaskManager().setupTask(task);
		}

	}

	// State interface
	public int  getState() { return mCurrentState; }
	/**
	 * Besides storing the state, this updates the controller's fullscreen icon.
	 */
	public void setState(int state) {
		this.mCurrentState = state;
		onSetState(mCurrentState);
	}

	/**
	 * Icon choice: fullscreen on a large screen shows "off", fullscreen on a small screen shows
	 * "return", and any other state shows "on".
	 */
	private void onSetState(int state) {
		if (mVideoController != null) {
			if (state == STATE_FULLSCREEN && ScreenHelper.isLargeScreen()) {
				mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_off_background);
			} else if (state == STATE_FULLSCREEN) {
				mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_return_background);
			} else {
				mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_on_background);
			}
		}
	}

	// Init
	private void init() {

		// Builds a new controller and hooks its stream and recording listeners before attaching it
		// and the player's listeners to the view.
		mPlayAfterPause = false;

		// Setup media controller
		mVideoController = new MediaController(mContext);
		mVideoController.setOnStreamChangedListener(mStreamChangeListener);
		mVideoController.setOnRecordingListener(mRecordingListener);

		// Attach controller
		mVideoPlayer.setMediaController(mVideoController);
		mVideoPlayer.setOnBrokenChannelListener(mBrokenChannelListener);
		mVideoPlayer.setOnCloseChannelListener(mCloseChannelListener);
		mVideoPlayer.setOnChangeSizeListener(mChangeSizeListener);
		mVideoPlayer.setOnMediaControllerClickListener(mMediaControllerClickListener);
	}

	// Get channel info
	public ChannelInfo getChannelInfo() { return mChannelInfo; }

	// Play channel
	public void playChannel() {

		// Small screens play only in fullscreen. Otherwise, with valid channel info, the
		// local-channel wait may come first; then a stream is chosen, the timer is armed, seek,
		// DVR and recording controls are set up, and playback starts at the channel's start time
		// if the url is seekable, or at 0.
		if (!ScreenHelper.isLargeScreen() && getState() != STATE_FULLSCREEN) {

			Log.d("Cant start playing without fullscreen on small display!");

		} else if (isValidChannelInfo()) {

			// Removing any pending local task first means repeated calls never stack several
			// delayed starts.
			mLocalChannelTimeoutHandler.removeCallbacks(mLocalChannelTask);

			// The start timeout is in seconds: a timeout of 5 posts mLocalChannelTask 5000 ms
			// later while the wait dialog is shown.
			if (mChannelInfo.isLocal() && !mCanPlayLocal) {

				// show local channel dialog and setup task
				mLocalChannelTimeoutHandler.postDelayed(mLocalChannelTask, mChannelInfo.getStartTimeout() * 1000);
				showLocalChannelDialog(mChannelInfo.getStartTimeoutMessage());

			} else {

				mCanPlayLocal = false;
				String url;
				try {
					url = getChannelStream();
				} catch(Exception ex) {
					showStreamErrorDialog(ex.getMessage());
					return;
				}

				// Setup watch timeout
				startWatchTimeoutTimer(getWatchTimeout());

				// Hide seek action
				mActivity.getActionBarHelper().hideAction(mActivity.mSeekAction);
				// The seek action is hidden first and shown again only for a seekable url, so it
				// never carries over from the previous channel.
				if (mChannelInfo.isSeekable(url)) {
					mActivity.getActionBarHelper().showAction(mActivity.mSeekAction);
				}

				// DVR mode is reset for every channel and turned on only for VOD or VOX channels.
				mVideoPlayer.setDvrMode(false);
				Channel channel = CalveZoTV.getChannel(mChannelId);
				if (channel != null && (channel.isVod() || channel.isVox())) {
					Log.d("Playing VOD/VOX channel, setup dvr mode!");
					mVideoPlayer.setDvrMode(true);
				}
				
				// Setup recordings
				if (mVideoController != null) {
					mVideoController.setRecordingEnabled(mChannelInfo.isRecordable());
				}

				// Debug
				Log.d("VideoHelper: Play channel " + mChannelInfo.getId() + ": " + url);

				// Play
				internalPlay(url,  mChannelInfo.isSeekable(url) ? mChannelInfo.getStartTime() : 0);

			}

		}

	}

	/**
	 * Returns the timeout in seconds, as startWatchTimeoutTimer multiplies by 1000. The stream the
	 * controller now shows is checked first, and a negative value falls back to the channel-wide
	 * timeout. Without channel info the result is -1, which disables the timer.
	 */
	private long getWatchTimeout() {
		long millis = -1;
		if (mChannelInfo != null) {
			if (mVideoController != null) {
				ChannelStream stream = null;
				if (mVideoController.isHighStream()) {
					stream = mChannelInfo.getStreamHigh();
				} else {
					stream = mChannelInfo.getStreamLow();
				}
				if (stream != null) {
					millis = stream.getWatchTimeout();
				}
			}
			// Example: high stream timeout -1 and channel timeout 300 gives 300, so the timer
			// fires after 300000 ms.
			if (millis < 0) {
				millis = mChannelInfo.getWatchTimeout();
			}
		}
		return millis;
	}

	/**
	 * Replays the current channel stream from an offset. Stream selection errors are dropped
	 * silently here, with no dialog.
	 */
	public void playChannelOffset(long offset) {
		String url;
		try {
			url = getChannelStream();
		} catch(Exception ex) {
			return;
		}
		if (url != null && url.length() > 0) {
			// The offset is added with '&': offset 120 turns "...?id=3" into
			// "...?id=3&offset=120". It is also stored on the channel info; an offset of zero
			// plays the plain url.
			if (offset > 0) {
				mChannelInfo.setForwardOffset(offset);
				url += "&offset=" + offset;
			}
			internalPlay(url);
		}
	}

	// Play simple url
	public void playChannel(String url) {
		// Plays a bare url in DVR mode from position 0 with recording turned off, under the same
		// small-screen fullscreen rule as playChannel.
		if (!ScreenHelper.isLargeScreen() && getState() != STATE_FULLSCREEN) {
			Log.d("Can't start playing without fullscreen on small display!");
		} else if (url != null && url.length() > 0) {
			if (mVideoPlayer != null) {
				mVideoPlayer.setDvrMode(true);
			}
			if (mVideoController != null) {
				mVideoController.setRecordingEnabled(false);
			}
			Log.d("VideoHelper: Play url => " + url);
			internalPlay(url, 0);
		}
	}

	/**
	 * A start position of -1 leaves the player's start time as it is.
	 */
	private void internalPlay(String url) {
		internalPlay(url, -1);
	}

	// Set url to video widget
	private void internalPlay(String url, long startPosition) {

		// Hides the ad controls and the info panel (which also shows the player), makes sure the
		// view is visible and forces landscape before setting the source. Any exception is only
		// logged.
		try {

			if (url != null) {

				// Hide ads controls
				getAdsHelper().hideAdsControls();

				// Hide player message
				showPlayerInfo(false);

				// Show player view
				showPlayerView();

				// Landscape orientation, sensor landscape from Gingerbread on
				int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				// Sensor landscape lets the device flip between the two landscape sides on API
				// levels that support it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				}
				mActivity.setRequestedOrientation(orientation);

				// Set start position
				if (startPosition >= 0) {
					mVideoPlayer.setStartTime(startPosition);
				}
				
				// Play
				DataSource.Builder builder = new DataSource.Builder(Uri.parse(url));
				builder.setUpnpEnabled(true);
				// Channel metadata is used only outside DVR mode, because mChannelInfo may still
				// hold the last live channel while a recording plays.
				if (mChannelInfo != null && !isDvr()) {
					Channel channel = CalveZoTV.getChannel(mChannelInfo.getId());
					builder.setTitle(channel.getTitle())
									.setCreator(channel.getGroup())
									.setArtUri(Uri.parse(channel.getLogoExtraBig()))
									.setUpnpEnabled(channel.isUpnpEnabled());
				} else if (isDvr()) {
					builder.setTitle(mActivity.getDvrTitle());
				}
				DataSource source = builder.build();
				mVideoPlayer.setDataSource(source);
				mVideoPlayer.start();

			}

		} catch(Exception ex) {

			Log.d("VideoHelper: " + ex.getMessage());

		}

	}

	/**
	 * False when there is no player view.
	 */
	public boolean isPlayerRemote() {
		return (mVideoPlayer != null) ? mVideoPlayer.isRemote() : false;
	}

	// Select the channel stream url and update the stream controls
	private String getChannelStream() throws Exception {

		// Throws with a user-facing message when no stream can be used; playChannel shows that
		// message in the stream error dialog.
		if (!isValidChannelInfo()) {

			throw new Exception(mContext.getString(R.string.videoplayer_streamerror_notvalid));

		} else {

			String highStream = mChannelInfo.getStreamHigh().getUrl();
			String lowStream  = mChannelInfo.getStreamLow().getUrl();

			// Low wins when it exists and is either selected or the only url; otherwise high is
			// used. Example: low selected but only a high url gives high, and the controller is
			// switched to match.
			String selectedStream = null;
			String qualitySelected = "";

			// Setup stream
			if (lowStream != null && (isLowStreamSelected() || highStream == null)) {
				// select low
				qualitySelected = "low";
				mVideoController.setStream(MediaController.STREAM_LOW);
				selectedStream = lowStream;
			}

			if (highStream != null && selectedStream == null) {
				// select high
				qualitySelected = "high";
				mVideoController.setStream(MediaController.STREAM_HIGH);
				selectedStream = highStream;
			}

			if (selectedStream == null || selectedStream.length() <= 0) {
				throw new Exception(mContext.getString(R.string.videoplayer_streamerror_notfound));
			} else {
				if (!selectedStream.contains("rtsp://") && !selectedStream.contains("http://")) {
					throw new Exception(mContext.getString(R.string.videoplayer_streamerror_wrongsteamtype));
				}
				// The quality toggle is enabled only when both urls exist.
				mVideoController.setStreamTogglerEnabled((highStream != null && lowStream != null));
			}

			// Saves the chosen quality to settings as a side effect of selection, so later
			// channels start in the same quality.
			setChannelStreamInfo(selectedStream, qualitySelected);
			return selectedStream;
		}

	}

	// Returns is now selected low stream
	private boolean isLowStreamSelected() {
		// Low is forced when the activity is redirecting to this free channel, whatever the saved
		// quality setting is.
		return (mChannelInfo != null && mActivity.mRedirectToFreeChannel == mChannelInfo.getId()) ||
				API.getInstance().getSetting().isCurrentQualityLow();
	}

	// Simple check channel info
	private boolean isValidChannelInfo() {
		// A channel id of zero or less counts as invalid, just like missing channel info.
		return (mChannelInfo != null && mChannelInfo.getId() > 0);
	}

	// Show/hide player information child
	public void showPlayerInfo(boolean isShow) {
		// The panel can be shown only outside fullscreen; showing it hides the player and clears
		// every watch-timeout callback. In fullscreen, a call with true takes the else branch
		// instead: the panel is hidden and the player shown.
		if (isShow && getState() != STATE_FULLSCREEN) {
			playerHide();
			mVideoInfo.setVisibility(View.VISIBLE);
			resetWatchTimeoutTimer();
		} else {
			mVideoInfo.setVisibility(View.GONE);
			setPlayerInfoExpired(false);
			playerShow();
		}
	}

	// Setup player information expired message
	public void setPlayerInfoExpired(boolean isExpired) {
		// Expired shows the watch-timeout message in red; otherwise the panel goes back to the
		// white "not ready" text.
		if (mVideoInfoMessage != null) {
			if (isExpired) {
				mVideoInfoMessage.setText(R.string.videoplayer_watchtimeout_expired);
				mVideoInfoMessage.setTextColor(Color.RED);
			} else {
				mVideoInfoMessage.setText(R.string.videoplayer_not_ready);
				mVideoInfoMessage.setTextColor(Color.WHITE);
			}
		}
	}

	// Returns played url
	public Uri getPlayedUrl() { return mVideoPlayer.getVideoURI(); }

	// Clear current state...
	public void clearPlayerState() {
		// Clears the source and shows the info panel, which in turn hides the player and clears
		// the timers.
		if (mVideoPlayer != null) {
			mVideoPlayer.clearVideoSource();
		}
		showPlayerInfo(true);
	}

	// Resume playback or start pending items when the activity starts
	public void activityOnStart() {

		// Play items
		String playDvrUrl = mActivity.getPlayDvr();
		// A null DVR url is treated as empty, so the length checks below are enough.
		if (playDvrUrl == null) {
			playDvrUrl = "";
		}

		// A full reset happens when nothing is set to resume, the player is hidden, no url is
		// loaded, or the activity has a queued tv guide channel or DVR url. Otherwise playback
		// resumes where it paused.
		if (!mPlayAfterPause || getState() == STATE_HIDDEN || getPlayedUrl() == null ||
				mActivity.getPlayAfterTvguide() > 0 || playDvrUrl.length() > 0) {

			// Clear player
			clearPlayerState();

			// From tv guide
			int playAfterTvguideChannelId = mActivity.getPlayAfterTvguide();
			// The tv guide channel takes priority over a DVR url. Each queued item is cleared
			// right after use so the next start does not replay it.
			if (playAfterTvguideChannelId > 0) {
				mActivity.setPlayAfterTvguide(0);
				mActivity.playChannel(playAfterTvguideChannelId);
			} else if (playDvrUrl.length() > 0) {
				// Play dvr item from recordings
				OutputDeviceController outputDevices = OutputDeviceController.getInstance();
				// The DVR item goes to the current output device only when the activity asks for
				// that and a device is selected.
				if (mActivity.getUseSpecifiedOutputDevice() && outputDevices.getCurrentOutputDevice() != null) {
					mActivity.playChannel(playDvrUrl, outputDevices.getCurrentOutputDevice());
				} else {
					mActivity.playChannel(playDvrUrl);
				}
				mActivity.setPlayDvr(0, "", "", false);
			} else {
				// Set hide player state
				if (getState() == STATE_FULLSCREEN) {
					mActivity.hidePlayer();
				}
			}

		} else {

			Log.d("Resume after pause!");
			resume();

		}

	}

	/**
	 * The player is stopped only while the controller shows loading; a stream that is playing is
	 * kept for resume.
	 */
	public void activityOnPause() {
		getAdsHelper().hide();
		if (mVideoController != null && mVideoPlayer != null) {
			// Only stop player if in loading state
			if (mVideoController.isShowingLoading()) {
				mVideoPlayer.stopPlayback();
			}
		}
		// Resume is flagged if the player is playing or still holds a url, even a paused one.
		mPlayAfterPause = false;
		if (mVideoPlayer != null && (mVideoPlayer.isPlaying() || getPlayedUrl() != null)) {
			mPlayAfterPause = true;
		}
	}

	public void setPlayAfterPause(boolean isPlay) {
		mPlayAfterPause = isPlay;
	}

	public void activityOnStop() {
		getAdsHelper().hide();
		// Remote playback keeps its view visible, so only local playback hides the player when the
		// activity stops.
		if (mVideoPlayer != null && !mVideoPlayer.isRemote()) {
			mVideoPlayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Completion handler for the channel info request. It makes the loading dialog cancelable
	 * again before looking at the result.
	 */
	public void onChannelInfo(Task task) {

		mActivity.setAsyncDialogCancelable(true);
		if (task.isCancelled()) {
			if (isPlaying()) {
				stop();
			}
			showPlayerInfo(true);
		} else {
			// The old info and stream fields are cleared first, so a failed or empty result leaves
			// no stale channel to play or report.
			mChannelInfo = null;
			mChannelInfoStream = "";
			mChannelInfoQuality = "";
			try {
				Object result = task.get();
				if (result != null) {
					mChannelInfo = (ChannelInfo) result;
					// Posting with a 50 ms delay on the player view runs playChannel after this
					// callback returns, instead of inside it.
					if (mVideoPlayer != null) {
						// start playing shortly after, from the player's queue
						mVideoPlayer.postDelayed(mLoadPlayerStream, 50);
					} else {
						playChannel();
					}
				} else {
					// A null result opens a dialog that offers a retry for mChannelId.
					showErrorNoChannelInfoDialog();
				}
			} catch(Exception ex) {
				Log.d("ChannelInfo: " + ex.getMessage());
			}

		}


	}

	public void onRecordRequest(Task task) {

		mActivity.setAsyncDialogCancelable(true);

		try {

			Object result = task.get();
			if (result != null) {
				HttpResponse response = (HttpResponse) result;
				int responseCode = response.getResponseCode();
				// Any 2xx code counts as saved; other codes show the record title followed by the
				// server's response message.
				if (responseCode >= 200 && responseCode < 300) {
					showToast(mActivity.getString(R.string.recordings_recorded));
				} else {
					showToast(mActivity.getString(R.string.record_title) + ". " + response.getResponseMessage());
				}
			} else {
				showToast(R.string.error_internal);
			}

		} catch(Exception ex) {
			Log.d("RecordRequest: " + ex.getMessage());
		}

	}

	// Return channel info
	public void onChannelInfoDebug(Task task) {

		// Debug handler: it runs the same stream selection as playback but copies the url to the
		// clipboard instead of playing it. Selection still updates the controller and the saved
		// quality.
		mActivity.setAsyncDialogCancelable(true);

		if (!task.isCancelled()) {

			mChannelInfo = null;

			try {

				Object result = task.get();
				if (result != null) {
					mChannelInfo = (ChannelInfo) result;
					String stream;
					try {
						stream = getChannelStream();
					} catch(Exception ex) {
						Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
						return;
					}

					if (stream.length() > 0) {
						CalveZoTV.toClipboard(stream); // setup link to clipboard
						Toast.makeText(mContext, mContext.getString(R.string.debug_copy_channel_info_ok), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.api_error_nochannelinfo_message), Toast.LENGTH_SHORT).show();
				}

			} catch(Exception ex) {
				Log.d("ChannelInfoDebug: " + ex.getMessage());
			}

		}

	}

	public void onBrokenChannel(Task task) {

		if (!task.isCancelled()) {

			try {

				// A null result fails when unboxed to boolean; that exception is caught and
				// logged.
				boolean result = (Boolean) task.get();
				if (result == true) {
					Toast.makeText(mContext, mContext.getString(R.string.videoplayer_broken_channel_reported), Toast.LENGTH_SHORT).show();
				}

			} catch(Exception ex) {
				Log.d("BrokenChannel: " + ex.getMessage());
			}

		}

	}

	// Show toast if not null
	private void showToast(String message) {
		// Both overloads reuse the single toast made in the constructor.
		if (mToaster != null) {
			mToaster.setText(message);
			mToaster.show();
		}
	}
	private void showToast(int messageId) {
		if (mToaster != null) {
			mToaster.setText(messageId);
			mToaster.show();
		}
	}

	// Toggle fullscreen
	public void toggleFullscreen() {
		// The activity's showPlayer and hidePlayer carry out the switch; this helper only reads
		// the current state.
		if (getState() == STATE_FULLSCREEN) {
			mActivity.hidePlayer();
		} else {
			mActivity.showPlayer();
		}
	}

	// Video view actions
	public void suspend() {
		// baseSuspend is used here, not stopPlayback.
		if (mVideoPlayer != null) {
			Log.d("VideoHelper: suspend()");
			mVideoPlayer.baseSuspend();
		}
	}
	public void resume() {
		if (mVideoPlayer != null) {
			Log.d("VideoHelper: resume()");
			showPlayerView();
			// Nothing happens while the player is playing or preparing. Otherwise it starts if it
			// can play, or falls back to baseResume.
			if (mVideoPlayer.getCurrentState() != VideoViewExt.STATE_PLAYING &&
					mVideoPlayer.getCurrentState() != VideoViewExt.STATE_PREPARING) {
				if (mVideoPlayer.canPlay()) {
					mVideoPlayer.start();
				} else {
					mVideoPlayer.baseResume();
				}
			}
		}
	}
	public void stop() {
		if (mVideoPlayer != null) {
			Log.d("VideoHelper: stop()");
			mVideoPlayer.stopPlayback();
		}
	}

	// Play/pause toggle
	public void togglePlayPause() {
		if (mVideoPlayer != null) {
			mVideoPlayer.togglePlayPause();
		}
	}

	public void hideAllControls() {
		if (mVideoPlayer != null) {
			mVideoPlayer.hideAllControls();
		}
	}

	public boolean isPlaying() {
		return (mVideoPlayer != null ? mVideoPlayer.isPlaying() : false);
	}

	// Seek 5 minutes forward or back in dvr mode
	public void seekNext(boolean isNext) {
		// Works only while playing a DVR source; it jumps 300000 ms (5 minutes).
		if (isPlaying()) {
			if (mVideoPlayer.isDvr()) {
				int duration = mVideoPlayer.getDuration();
				int position = mVideoPlayer.getCurrentPosition();
				if (isNext) {
					// 5 min forward
					position += (60 * 1000 * 5);
				} else {
					// 5 min back
					position -= (60 * 1000 * 5);
				}
				// Both bounds are strict. Example: at 200000 ms, seeking back gives -100000, so no
				// seek happens, and a jump landing exactly on the duration is also skipped.
				if (position > 0 && position < duration) {
					// Scroll
					mVideoPlayer.seekTo(position);
				}
			}
		}
	}

	/**
	 * Stores the stream and quality for broken-channel reports and saves the quality setting. Any
	 * value other than "high" (case-insensitive), including "", is saved as low; a failure to save
	 * is only logged.
	 */
	private void setChannelStreamInfo(String stream, String quality) {
		mChannelInfoStream = stream;
		mChannelInfoQuality = quality;
		try {
			boolean isHighQuality = true;
			if (quality.equalsIgnoreCase("high")) {
				isHighQuality = true;
			} else {
				isHighQuality = false;
			}
			Log.d("Set stream: " + quality);
			API.getInstance().getSetting().setCurrentQuality(isHighQuality);
		} catch (Exception ex) {
			Log.d("setCurrentQuality: " + ex.getMessage());
		}
	}

	/* timeout watch */
	private void startWatchTimeoutTimer(final long millis) {
		// Cancels the previous timeout first, so at most one is ever pending. The argument is in
		// seconds, and zero or a negative value disables the timer.
		stopWatchTimeoutTimer();
		if (millis <= 0) { // 0 - no timeout!
			Log.d("VideoHelper: startWatchTimeoutTimer => disabled!");
		} else {
			Log.d("VideoHelper: startWatchTimeoutTimer => " + millis);
			mWatchTimeoutHandler.postDelayed(mWatchTimeoutTask, millis * 1000);
		}
	}

	/**
	 * Removes only mWatchTimeoutTask. resetWatchTimeoutTimer clears every callback and message on
	 * this handler, which in the code here is the same task.
	 */
	private void stopWatchTimeoutTimer() {
		mWatchTimeoutHandler.removeCallbacks(mWatchTimeoutTask);
	}

	private void resetWatchTimeoutTimer() {
		mWatchTimeoutHandler.removeCallbacksAndMessages(null);
	}

	/* dialogs */
	public void showErrorNoChannelInfoDialog() {

		Log.d("VideoHelper: showErrorNoChannelInfoDialog()");

		// The do/while(false) gives one exit point: a shown dialog returns, and a failure to show
		// is logged before breaking out.
		do {

			// Show channel retry
			try {
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.api_error_nochannelinfo_title)
				.setMessage(R.string.api_error_nochannelinfo_message)
				.setPositiveButton(R.string.buttons_retry, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// The retry uses mChannelId, the channel last passed to start.
						sendChannelInfoRequest(mChannelId); // retry
					}
				})
				.setNegativeButton(R.string.buttons_close, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Close suspends the player, leaves fullscreen and shows the info panel.
						mVideoPlayer.baseSuspend();
						mActivity.hidePlayer();
						showPlayerInfo(true);
					}
				})
				.setCancelable(false)
				.show();
				return;
			} catch(Exception ex) {
				Log.d("showErrorNoChannelInfoDialog(): " + ex.getMessage());
				break;
			}

		} while (false);

	}

	private void showLocalChannelDialog(String localText) {

		Log.d("VideoHelper: showLocalChannelDialog()");

		do {

			// Show local channel wait message
			String message = (localText == null || localText.length() <= 0 ?
					mContext.getString(R.string.videoplayer_localchannel_dialog_message) : localText);
			// A null or empty message from the channel falls back to the default wait text. The
			// dialog is kept in a field so mLocalChannelTask can dismiss it.
			try {
				mLocalChannelDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.videoplayer_localchannel_dialog_title)
				.setMessage(message)
				.setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Cancel removes the pending start, so the local channel does not play at
						// all.
						mLocalChannelTimeoutHandler.removeCallbacks(mLocalChannelTask);
					}

				})
				.setCancelable(false)
				.show();
				return;
			} catch(Exception ex) {
				Log.d("showLocalChannelDialog(): " + ex.getMessage());
				break;
			}

		} while (false);

	}

	private void showAdultDialog() {

		Log.d("VideoHelper: showAdultDialog()");

		do {

			// Ask for adult content confirmation
			try {
				mLocalChannelDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.videoplayer_adult_dialog_title)
				.setMessage(R.string.videoplayer_adult_dialog_message)
				.setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Play after confirm
						mIsAdultConfirmed = true;
						// Setting mChannelId to -1 makes start see a new channel, so a confirmed
						// channel goes through the ads helper like any first start.
						int id = mChannelId;
						mChannelId = -1;
						start(id);
					}
				})
				.setNegativeButton(R.string.buttons_no, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Hide player
						if (mVideoPlayer != null) {
							mVideoPlayer.stopPlayback();
						}
						if (getState() == STATE_FULLSCREEN) {
							mActivity.hidePlayer();
						}
						mVideoPlayer.clearVideoSource();
						showPlayerInfo(true);
						getAdsHelper().hide();
					}
				})
				.setCancelable(false)
				.show();
				return;
			} catch(Exception ex) {
				Log.d("showAdultDialog(): " + ex.getMessage());
				break;
			}

		} while (false);

	}

	private void showStreamErrorDialog(String message) {

		if (message != null && message.length() > 0) {

			// Show MediaPlayer stream error
			do {
				// The first error for the channel saved in settings shows no dialog: the source is
				// cleared and the panel shown. Later errors, and errors on other channels, open
				// the dialog.
				if (mErrorDialogCanCancel && mChannelId > 0 && mChannelId == API.getInstance().getSetting().getChannelPlay()) {
					Log.d("Disabled: showStreamErrorDialog()");
					mErrorDialogCanCancel = false;
					mVideoPlayer.clearVideoSource();
					showPlayerInfo(true);
				} else {
					Log.d("VideoHelper: showStreamErrorDialog()");
					try {
						new AlertDialog.Builder(mContext)
						.setTitle(R.string.widget_videoview_error_title)
						.setMessage(message)
						.setNegativeButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								// Hide player
								if (mVideoPlayer != null) {
									mVideoPlayer.stopPlayback();
								}
								if (getState() == STATE_FULLSCREEN) {
									mActivity.hidePlayer();
								}
								mVideoPlayer.clearVideoSource();
								showPlayerInfo(true);
								getAdsHelper().hide();
							}
						})
						.setCancelable(false)
						.show();
						return;
					} catch(Exception ex) {
						Log.d("showStreamErrorDialog(): " + ex.getMessage());
						break;
					}
				}
			} while (false);

		}

	}

	/**
	 * Offered when the watch timeout hits a logged-in user watching the high stream of a free-SD
	 * channel. Yes switches to the low stream; No opens subscriptions.
	 */
	private void showFreeSdDialog() {

		Log.d("VideoHelper: showFreeSdDialog()");

		do {

			// Offer the free low quality stream
			try {
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.videoplayer_freesdmode_dialog_title)
				.setMessage(R.string.videoplayer_freesdmode_dialog_message)
				.setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// This reads mChannelInfo when the button is pressed, not when the dialog
						// was built.
						String streamLow = mChannelInfo.getStreamLow().getUrl();
						if (streamLow == null) {
							// Notify user!
							showToast(mContext.getString(R.string.videoplayer_streamlow_notfound));
						} else if (streamLow != null) {
							// Outside big screens the player is brought to fullscreen before the
							// info panel is hidden.
							if (!ScreenHelper.isBig()) {
								mActivity.showPlayer();
							}
							showPlayerInfo(false);

							// Make low quality
							setChannelStreamInfo(streamLow, "low");

							mVideoController.setStream(MediaController.STREAM_LOW);
							Channel channel = CalveZoTV.getChannel(mChannelInfo.getId());
							DataSource dataSource = new DataSource.Builder(Uri.parse(streamLow))
									.setTitle(channel.getTitle())
									.setCreator(channel.getGroup())
									.setArtUri(Uri.parse(channel.getLogoExtraBig()))
									.setUpnpEnabled(channel.isUpnpEnabled())
									.build();
							mVideoPlayer.setDataSource(dataSource);
							mVideoPlayer.start();
							startWatchTimeoutTimer(getWatchTimeout());
						}
					}
				})
				.setNegativeButton(R.string.buttons_no, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(mContext, SubscriptionsActivity.class));
					}
				})
				.setCancelable(false)
				.show();
				return;
			} catch(Exception ex) {
				Log.d("showFreeSdDialog(): " + ex.getMessage());
				break;
			}

		} while (false);

	}

	private void showParentalControlDialog() {

		Log.d("VideoHelper: showParentalControlDialog");

		do {

			// Show message parental ratings
			try {
				// Informational only: OK has no handler, and the player state is not touched.
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.activity_preferences_parental_control)
				.setMessage(R.string.parental_control_restricted)
				.setPositiveButton(R.string.buttons_ok, null)
				.show();
				return;
			} catch(Exception ex) {
				Log.d("showParentalControlDialog: " + ex.getMessage());
				break;
			}

		} while (false);

	}

	/**
	 * Returns false only when the last recording request exists but is invalid. Missing channel
	 * info or a missing request shows an internal error toast but still returns true.
	 */
	private boolean checkRecordingStatus() {

		boolean checkStatus = true;

		do {

			if (mChannelInfo == null) {

				showToast(R.string.error_internal);

			} else {

				RecordingRequest recordingRequest = mChannelInfo.getLastRecording();
				if (recordingRequest == null) {
					showToast(R.string.error_internal);
				} else {
					if (!recordingRequest.isValid()) {
						if (recordingRequest.getError() == RecordingRequest.ERROR_PAST) {
							showRecordingErrorDialog(R.string.record_error_past);
						}
						if (recordingRequest.getError() == RecordingRequest.ERROR_TOO_SMALL) {
							showRecordingErrorDialog(R.string.record_error_small);
						}
						// Only the "past" and "too small" errors get a dialog; any other invalid
						// request just returns false.
						checkStatus = false;
					} else {
						showRecordingSaveDialog(recordingRequest);
					}
				}

			}

		} while (false);

		return checkStatus;
	}

	private void showRecordingSaveDialog(RecordingRequest recordingRequest) {

		Log.d("VideoHelper: showRecordingSaveDialog");

		// Built once and reused, which is why both buttons clear the fields. If building fails,
		// the field stays null and the show below fails inside its own catch.
		if (mSaveRecordingsDialog == null) {
			do {
				try {
					final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.recordings_save_dialog, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.record_title);
					builder.setView(dialogView);
					builder.setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String title = getRecordingSaveDialogTitle(dialogView);
							String description = getRecordingSaveDialogDescription(dialogView);
							sendRecordingsRequest(title, description);
							resetRecordingSaveDialog(dialogView);
						}
					});
					builder.setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetRecordingSaveDialog(dialogView);
						}
					});
					mSaveRecordingsDialog = builder.create();
				} catch(Exception ex) {
					Log.d("showRecordingSaveDialog create: " + ex.getMessage());
					break;
				}
			} while (false);
		}

		try {
			mSaveRecordingsDialog.show();
		} catch(Exception ex) {
			Log.d("showRecordingSaveDialog show: " + ex.getMessage());
		}
	}

	private void resetRecordingSaveDialog(View dialogView) {


		if (dialogView != null) {

			EditText titleText = (EditText) dialogView.findViewById(R.id.recordings_save_title_text);
			if (titleText != null) {
				titleText.setText("");
				titleText.requestFocus();
			}

			EditText descriptionText = (EditText) dialogView.findViewById(R.id.recordings_save_description_text);
			if (descriptionText != null) {
				descriptionText.setText("");
			}

			// The keyboard is closed only when the title field exists, using that field's window
			// token.
			if (titleText != null) {
				// close soft keyboard
				try {
					InputMethodManager imm = (InputMethodManager)
							mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
				} catch(Exception ex) {
					Log.d("resetRecordingSaveDialog: " + ex.getMessage());
				}
			}

		}

	}

	/**
	 * Returns null when the view or field is missing, and "" for an empty field.
	 */
	private String getRecordingSaveDialogTitle(View dialogView) {
		if (dialogView != null) {
			EditText editText = (EditText) dialogView.findViewById(R.id.recordings_save_title_text);
			if (editText != null) {
				return editText.getText().toString();
			}
		}
		return null;
	}

	private String getRecordingSaveDialogDescription(View dialogView) {
		if (dialogView != null) {
			EditText editText = (EditText) dialogView.findViewById(R.id.recordings_save_description_text);
			if (editText != null) {
				return editText.getText().toString();
			}
		}
		return null;
	}

	private void showRecordingErrorDialog(int messageResId) {

		Log.d("VideoHelper: showRecordingErrorDialog");

		do {

			// Show error
			try {
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.record_title)
				.setMessage(messageResId)
				.setPositiveButton(R.string.buttons_wait, null)
				.setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Wait only closes the dialog; Cancel turns the controller's recording
						// button back on.
						if (mVideoController != null) {
							mVideoController.setRecordingEnabled(true);
						}
					}
				})
				.show();
				return;
			} catch(Exception ex) {
				Log.d("showRecordingErrorDialog: " + ex.getMessage());
				break;
			}

		} while (false);

	}

	/* player show/hide */
	public boolean isPlayerHidden() {
		// Without a player view, it reports the player as hidden.
		boolean isHidden = true;
		if (mVideoPlayer != null) {
			if (mIsRealHidePlayer) {
				isHidden = (mVideoPlayer.getVisibility() == View.GONE);
			} else {
				// In shrink mode, an 8-pixel width is the hidden marker written by playerHide.
				isHidden = (mVideoPlayer.getLayoutParams().width == 8);
			}
		}
		return isHidden;
	}
	public void playerHide() {
		if (mVideoPlayer != null) {
			if (mIsRealHidePlayer) {
				mVideoPlayer.setVisibility(View.GONE);
			} else {
				// Shrinks the player to 8 by 8, clears its centering rule (0 removes the rule) and
				// paints it black.
				RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
				pars.width = 8;
				pars.height = 8;
				pars.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				mVideoPlayer.setLayoutParams(pars);
				mVideoPlayer.setBackgroundColor(Color.BLACK);
			}
		}
	}
	public void playerShow() {
		if (mVideoPlayer != null) {
			if (mIsRealHidePlayer) {
				mVideoPlayer.setVisibility(View.VISIBLE);
			} else {
				// Restores the player to its parent's layout size, centres it again and makes its
				// background transparent; nothing changes if there is no parent.
				RelativeLayout playerHolder = (RelativeLayout) mVideoPlayer.getParent();
				if (playerHolder != null) {
					ViewGroup.LayoutParams pars = playerHolder.getLayoutParams();
					RelativeLayout.LayoutParams playerPars = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
					playerPars.width = pars.width;
					playerPars.height = pars.height;
					playerPars.addRule(RelativeLayout.CENTER_IN_PARENT);
					mVideoPlayer.setLayoutParams(playerPars);
					mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
	}
	/**
	 * Only undoes View.GONE; unlike playerShow, it never changes layout params.
	 */
	private void showPlayerView() {
		if (mVideoPlayer != null && mVideoPlayer.getVisibility() == View.GONE) {
			mVideoPlayer.setVisibility(View.VISIBLE);
		}
	}

}
