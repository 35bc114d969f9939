package com.calvezo.app.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.calvezo.app.CalveZoTV;
import com.calvezo.upnp.controller.main.Dlna;
import com.calvezo.upnp.controller.service.IUpnpServiceConnectionListener;
import com.calvezo.upnp.controller.service.IUpnpServiceController;
import com.calvezo.upnp.controller.service.ServiceConnector;
import com.calvezo.upnp.model.config.DlnaConfig;
import com.calvezo.upnp.model.device.IUpnpDevice;
import com.calvezo.upnp.model.didl.ResExt;
import com.calvezo.upnp.model.didl.VideoItemBuilder;
import com.calvezo.upnp.model.renderer.ARendererState;
import com.calvezo.upnp.model.renderer.IRendererCommand;
import com.calvezo.upnp.model.renderer.IRendererState;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Observable;
import java.util.Observer;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.transport.spi.UnsupportedDataException;

/**
 * IMediaPlayer implementation for native DLNA multimedia playback.
 * Use it to control DLNA's renderer devices.
 *
 */
public class MediaPlayerDlna implements IMediaPlayer, Observer, IUpnpServiceConnectionListener {

    private static final String TAG = MediaPlayerDlna.class.getName();

    private static final String SCHEME_HTTP = "http";


    private static final String SCHEME_RTSP = "rtsp";

    private static final String MIME_HLS = "application/x-mpegURL";

    private static final String MIME_MP4 = "video/mp4";

    private static final String MIME_RTSP = "application/x-rtsp";

    /**
     * Activity passed to the UPnP service controller when it is resumed.
     */
    private Activity mActivity;

    /**
     * Volume level.
     */
    private int mVolumeLevel;

    /**
     * Object representing ability to send commands to DLNA renderer device.
     */
    private IRendererCommand mRendererCommand;

    /**
     * Object representing DLNA renderer device state.
     */
    private ARendererState mRendererState;

    private Item mDataSource;

    private IOnUpdateListener mOnUpdateListener;

    private IRendererCommand.IOnResultListener mOnRendererCommandResultListener;

    /**
     * Locks used to keep CPU and WIFI alive when screen is turned off.
     */
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;

    /**
     * Callback used when remote device has been prepared.
     */
    public interface IOnPreparedListener {

        /**
         * Fired when remote media player has been prepared.
         *
         * @param mp object
         */
        void onPrepared(MediaPlayerDlna mp);
    }

    private IOnPreparedListener mOnPreparedListener;

    private IUpnpDevice mDevice;

    private boolean mDirty;

    /**
     * Construct new instance with UI provider as activity.
     * The activity is handed to the UPnP service controller on prepare.
     *
     * @param activity of supporting UI provider
     */
    public MediaPlayerDlna(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        // Locks are built from the application instance, not the activity.
        initLocks();
        mActivity = activity;
    }

    /**
     * Prepare preconditions for controlling currently selected DLNA renderer.
     * If current renderer is the same as previous one then this method
     * does nothing. Otherwise it binds the new renderer.
     */
    private void startControlPoint() {
        // With no renderer selected, only mDevice is cleared. The old state and command are kept,
        // so later commands still go to them.
        if (Dlna.getUpnpServiceController().getSelectedRenderer() == null) {
            if (mDevice != null) {
                Log.i(TAG, "Current renderer has been removed.");
                mDevice = null;
            }
            return;
        }
        // Returns early only when the same renderer is selected and a state and command already
        // exist for it. Otherwise it rebinds, even to the same device.
        if (mDevice != null && mRendererState != null && mRendererCommand != null) {
            if (mDevice.equals(Dlna.getUpnpServiceController().getSelectedRenderer())) return;
        }
        // Pauses the old command and detaches from the old state so the previous renderer's
        // updates no longer reach update().
        if (mRendererCommand != null && mRendererState != null) {
            // no longer control the previous renderer
            mRendererCommand.pause();
            mRendererState.deleteObserver(this);
        }
        mDevice = Dlna.getUpnpServiceController().getSelectedRenderer();
        Log.i(TAG, "Renderer changed!!! " + Dlna.getUpnpServiceController().getSelectedRenderer().getDisplayString());
        mRendererState = Dlna.getFactory().createRendererState();
        mRendererCommand = Dlna.getFactory().createRendererCommand(mRendererState);
        // The observer is registered before updateFull() so the state produced by the full refresh
        // reaches update(). The result listener is applied here because it may have been set
        // before any command existed.
        if (mRendererState != null && mRendererCommand != null) {
            mRendererCommand.resume();
            mRendererCommand.setOnResultListener(mOnRendererCommandResultListener);
            mRendererState.addObserver(this);
            mRendererCommand.updateFull();
        } else {
            Log.e(TAG, "Fail to create renderer command and/or state.");
        }
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // called by IMediaPlayer interface
        prepareAsync();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Locks are taken first so CPU and Wi-Fi stay up while the renderer is being bound.
        setLocks(true);
        Dlna.getInstance(CalveZoTV.getInstance());
        if (Dlna.getUpnpServiceController() != null) {
            Dlna.getUpnpServiceController().addSelectedRendererObserver(this);
        } else {
            Log.w(TAG, "UpnpServiceController was not ready !!!");
        }
        // The connection listener is registered before resume() so a connection made during resume
        // is still reported through onServiceConnected().
        Dlna.getUpnpServiceController().getServiceConnector().addConnectionListener(this);
        Dlna.getUpnpServiceController().resume(mActivity);
        // Covers a connection that already exists before this call. In that case onPrepared() runs
        // directly here.
        if (Dlna.getUpnpServiceController().getServiceConnector().isConnected()) {
            onPrepared();
        }
    }

    @Override
    public void start() {
        if (mRendererCommand == null) {
            Log.d(TAG, "DLNA command is null. Command: START");
            notifyOnRendererCommandResultListener(null, false);
            return;
        }
        // From PAUSE it only resumes. In any other state it launches mDataSource again from its
        // start.
        if (mRendererState.getState() == IRendererState.State.PAUSE) {
            mRendererCommand.commandPlay();
        } else {
            mRendererCommand.launchItem(mDataSource);
        }
    }

    @Override
    public void stop() {
        // Returns without notifying the result listener when nothing is playing, unlike the other
        // commands.
        if (!isPlaying()) {
            return;
        }
        if (mRendererCommand == null) {
            Log.d(TAG, "DLNA command is null. Command: STOP");
            notifyOnRendererCommandResultListener(null, false);
            return;
        }
        mRendererCommand.commandStop();
    }

    @Override
    public void pause() {
        if (mRendererCommand == null) {
            Log.d(TAG, "DLNA command is null. Command: PAUSE");
            notifyOnRendererCommandResultListener(null, false);
            return;
        }
        mRendererCommand.commandPause();
    }

    @Override
    public void seekTo(int msec) {
        if (mRendererState == null || mRendererCommand == null) {
            Log.d(TAG, "DLNA command is null. Command: SEEK TO");
            notifyOnRendererCommandResultListener(null, false);
            return;
        }
        // Truncates to whole seconds and formats as HH:MM:SS for the renderer's seek target. For
        // example, 3725000 ms becomes 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05".
        // Fractions of a second are dropped. Hours above 99 print with more than two digits.
        long time = msec / 1000;
        long hours = (time / 3600);
        long minutes = ((time - hours * 3600) / 60);
        long seconds = ((time - hours * 3600) - minutes * 60);
        String hoursText = "";
        String minutesText = "";
        String secondsText = "";
        if (hours >= 10) {
            hoursText += hours;
        } else hoursText = "0" + hours;
        if (minutes >= 10) {
            minutesText += minutes;
        } else minutesText = "0" + minutes;
        if (seconds >= 10) {
            secondsText += seconds;
        } else secondsText = "0" + seconds;

        String target = hoursText + ":" + minutesText + ":" + secondsText;
        mRendererCommand.commandSeek(target);
    }

    @Override
    public void release() {
        // Stops playback and the command first, then shuts down the media server and unregisters
        // both listeners. The locks are released last. Without unregistering, a later renderer
        // change would rebind this player through update().
        if (isPlaying()) {
            stop();
        }
        if (mRendererCommand != null) {
            mRendererCommand.pause();
        }
        IUpnpServiceController controller = Dlna.getUpnpServiceController();
        ServiceConnector connector = controller.getServiceConnector();
        connector.stopMediaServer();
        controller.delSelectedRendererObserver(this);
        connector.removeConnectionListener(this);
        controller.pause();
        setLocks(false);
    }

    public boolean isDirty() {
        return mDirty;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    @Override
    public void reset() {
        // empty method as not required
    }

    /**
     * Set media data source for playing item. Can be both remote file
     * or local media file.
     * <p>
     * If local file then media server will be started.
     *
     * @param source media data source
     * @throws UnsupportedDataException if data source is null
     */
    @Override
    public void setDataSource(DataSource source) throws IOException {
        // Only a null source is rejected here; the URI itself is not checked.
        if (source == null) {
            throw new UnsupportedDataException("Data source cannot be null and must contain valid URI.");
        }
        // A remote source has no known length, so Long.MAX_VALUE is used as its size.
        long size = Long.MAX_VALUE;
        String id = "url";
        String address = source.getUri().toString();
        ResExt.UriType uriType = ResExt.UriType.PUBLIC;
        // A local file is offered by the media server under the id "p-" plus its path. It is then
        // served over HTTP from the server's address with that id as the path, and marked PRIVATE.
        if (isLocalPath(source.getUri().toString())) {
            ServiceConnector connector = Dlna.getUpnpServiceController().getServiceConnector();
            connector.startMediaServer(CalveZoTV.getInstance());
            String ip = connector.getMediaServer().getAddress();
            // for private content set parameters necessary in media server
            File file = new File(source.getUri().toString());
            connector.getMediaServer().offer(file);
            size = file.length();
            id = "p-" + source.getUri().toString();
            address = "http://" + ip + "/" + id;
            uriType = ResExt.UriType.PRIVATE;
        }
        VideoItemBuilder builder = new VideoItemBuilder(
                id,
                address,
                size,
                DlnaConfig.ProtocolInfo.DEFAULT_PROTOCOL_INFO
        );
        // A missing art URI becomes an empty URI instead of null.
        URI uri = URI.create((source.getArtUri() != null) ? source.getArtUri().toString() : "");
        mDataSource = builder.setTitle(source.getTitle())
                .setCreator(source.getCreator())
                .setArtUri(uri)
                .setUriType(uriType)
                .create();
    }

    /**
     * Prepare wifi lock and wake lock. To be used in classes dealing with
     * remote data streams.
     */
    private void initLocks() {
        Context context = CalveZoTV.getInstance();
        // lock used not to go to sleep mode
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaPlayerDlnaWakeLock");
        // Not reference counted, so one release() frees the lock however many times acquire() ran.
        mWakeLock.setReferenceCounted(false);

        // lock used not to turn the Wifi off
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MediaPlayerDlnaWifiLock");
        mWifiLock.setReferenceCounted(false);
    }

    /**
     * Set locks used in player.
     *
     * @param enable if true then enable locks, disable otherwise
     */
    private void setLocks(boolean enable) {
        if (enable) {
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
                Log.d(TAG, "Wake lock acquired.");
            }
            if (mWifiLock != null && !mWifiLock.isHeld()) {
                mWifiLock.acquire();
                Log.d(TAG, "Wifi lock acquired.");
            }
        } else {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                Log.d(TAG, "Wake lock released.");
            }
            if (mWifiLock != null && mWifiLock.isHeld()) {
                mWifiLock.release();
                Log.d(TAG, "Wifi lock realeased.");
            }
        }
    }

    /**
     * Check if media player source is local resource.
     *
     * @param path to check
     * @return true if local path, false otherwise
     */
    private boolean isLocalPath(String path) {
        // Only paths under the external storage directory count as local. Any other string,
        // including non-file URIs, is treated as a public address.
        return path != null && path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /* (non-Javadoc)
     * @see com.calvezo.app.mediaplayer.IMediaPlayer#isPlaying()
     */
    @Override
    public boolean isPlaying() {
        return mRendererState != null && mRendererState.getState() == IRendererState.State.PLAY;
    }

    /* (non-Javadoc)
     * @see com.calvezo.app.mediaplayer.IMediaPlayer#isLooping()
     */
    @Override
    public boolean isLooping() {
        return mRendererState != null ? mRendererState.isLooping() : false;
    }

    /* (non-Javadoc)
    * @see com.calvezo.app.mediaplayer.IMediaPlayer#getDuration()
    */
    @Override
    public int getDuration() {
        // Converts seconds to milliseconds and returns -1 before any renderer state exists. The
        // int cast wraps for durations beyond about 596 hours.
        return mRendererState != null ? (int) (mRendererState.getDurationSeconds() * 1000L) : -1;
    }

    /* (non-Javadoc)
    * @see com.calvezo.app.mediaplayer.IMediaPlayer#getCurrentPosition()
    */
    @Override
    public int getCurrentPosition() {
        // Same conversion as getDuration(): -1 before any renderer state exists.
        return mRendererState != null ? (int) (mRendererState.getPositionSeconds() * 1000L) : -1;
    }

    /**
     * Set DLNA multimedia volume level.
     *
     * @param volume value in range 0 - 100
     */
    @Override
    public void setVolume(int volume) {
        // The level is clamped and cached even without a command, so onPrepared() can push it to
        // the renderer later.
        mVolumeLevel = Math.min(Math.max(volume, MIN_VOLUME_LEVEL), MAX_VOLUME_LEVEL);
        if (mRendererCommand != null) {
            mRendererCommand.setVolume(mVolumeLevel);
        }
    }

    @Override
    public int adjustVolume(int stepCount) {
        int volume;
        // Each step is 10 units. For example, 50 with stepCount -2 gives 30, and the result is
        // clamped to the allowed range.
        int vol = getVolume() + stepCount * 10;
        volume = Math.min(vol, MAX_VOLUME_LEVEL);
        volume = Math.max(volume, MIN_VOLUME_LEVEL);
        setVolume(volume);
        return volume;
    }

    /**
     * Get current DLNA multimedia volume level.
     *
     * @return current volume
     */
    @Override
    public int getVolume() {
        return mVolumeLevel;
    }

    /**
     * Update player's parameters when changes on remote devices occur.
     */
    @Override
    public void update(Observable observable, Object state) {
        // A notification from the service controller means the selected renderer changed. One from
        // the renderer state carries playback and volume changes.
        if (observable instanceof IUpnpServiceController) {
            // renderer has changed!
            Log.d(TAG, "Renderer has changed");
            startControlPoint();
        } else if (observable instanceof ARendererState) {
            // renderer state update
            Log.d(TAG, "Renderer state update");
            updateVolume();
            notifyUpdateListener();
        }
    }

    /**
     * Update current volume level from UPNP device.
     */
    private void updateVolume() {
        if (mRendererState != null) {
            // The volume reported by the renderer overwrites the cached level on every state
            // update.
            mVolumeLevel = mRendererState.getVolume();
        }
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    /**
     * Set media player's update listener.
     *
     * @param listener object
     */
    public void setOnUpdateListener(IOnUpdateListener listener) {
        mOnUpdateListener = listener;
    }

    /**
     * Get media player's update listener which is notified about
     * media player's state changes.
     *
     * @return listener object
     */
    public IOnUpdateListener getOnUpdateListener() {
        return mOnUpdateListener;
    }

    /**
     * Notify new remote player's state from DLNA device.
     */
    private void notifyUpdateListener() {
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onMediaPlayerUpdate();
        }
    }

    /**
     * Set callback for handling results for commands send to DLNA device.
     *
     * @param listener object
     */
    public void setOnRendererCommandResultListener(
            IRendererCommand.IOnResultListener listener) {
        mOnRendererCommandResultListener = listener;
        if (mRendererCommand != null) {
            mRendererCommand.setOnResultListener(mOnRendererCommandResultListener);
        }
    }

    /**
     * Get callback used for handling results for commands send to DLNA device.
     *
     * @return listener object
     */
    public IRendererCommand.IOnResultListener getOnRendererCommandResultListener() {
        return mOnRendererCommandResultListener;
    }

    /**
     * Notify listener about results from remote device's commands.
     *
     * @param object special callback object from command
     * @param success flag signaling positive or negative result for command
     */
    private void notifyOnRendererCommandResultListener(ActionCallback object, boolean success) {
        // Results are suppressed while the player is marked dirty.
        if (mOnRendererCommandResultListener != null && !isDirty()) {
            mOnRendererCommandResultListener.onRendererCommandResult(object, success);
        }
    }

    /**
     * Get callback used for handling situation when remote player has been
     * prepared for playing.
     *
     * @return listener object
     */
    public IOnPreparedListener getOnPreparedListener() {
        return mOnPreparedListener;
    }

    /**
     * Set callback for handling prepared event - ready to play.
     *
     * @param listener object
     */
    public void setOnPreparedListener(IOnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Fired when remote device has been connected and is ready for playing.
     */
    private void onPrepared() {
        // make sure that the latest renderer is current controlled device
        startControlPoint();
        // set cached volume
        if (mRendererCommand != null) {
            // Runs after startControlPoint() so the cached volume goes to the currently selected
            // renderer.
            mRendererCommand.resume();
            mRendererCommand.setVolume(mVolumeLevel);
        }
        notifyOnPreparedListener();
    }

    private void notifyOnPreparedListener() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void onServiceConnected(AndroidUpnpService service) {
        // Connection callback path of prepareAsync(). It rebinds the renderer and fires the
        // prepared listener.
        onPrepared();
    }

    @Override
    public void onServiceDisconnected(AndroidUpnpService service) { }
}
