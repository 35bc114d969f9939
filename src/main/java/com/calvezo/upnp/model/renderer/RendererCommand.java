/*
 * Drives one UPnP renderer, the controller's selected renderer at construction, by wrapping each
 * command in a Cling action callback and handing it to the control point of the connected service.
 * Each command reports success or failure to an optional listener. A success also calls
 * updateFull, which reads transport state, position and volume into the shared RendererState.
 * While resumed, a main-looper handler repeats updateFull every second, and pause stops it. All
 * requests go through execute, which fails them at once when no service is connected.
 */
package com.calvezo.upnp.model.renderer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvezo.upnp.controller.service.IUpnpServiceController;
import com.calvezo.upnp.model.device.CDevice;
import com.calvezo.upnp.model.didl.DIDLParserExt;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Sends the commands to the selected renderer through the control point of the connected UPnP service,
 * reports their results, and reads the renderer state into a RendererState every second while resumed.
 */
public class RendererCommand implements IRendererCommand {

    private static final String TAG = RendererCommand.class.getName();

    /**
     * Delay between polls, and also before the first poll after resume: 1000 ms, so the state
     * shown can lag the renderer by a second plus the time the requests take.
     */
    private static final long POLL_INTERVAL_MS = 1000;

    private final IUpnpServiceController mController;
    private final RendererState mState;
    private final Device mDevice;
    /**
     * Bound to the main looper, so mPollTask and thus updateFull start on the main thread whatever
     * thread calls resume.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IOnResultListener mOnResultListener;

    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            updateFull();
            // Reschedules itself after each read, so polling goes on until pause or resume removes
            // the pending run.
            mHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public RendererCommand(IUpnpServiceController controller, RendererState state) {
        mController = controller;
        mState = state;
        // The Cling device is taken once here, so selecting another renderer later does not
        // retarget this instance; a selected renderer that is null or not a CDevice makes
        // construction throw.
        mDevice = ((CDevice) controller.getSelectedRenderer()).getDevice();
    }

    @Override
    public void resume() {
        // Removing first keeps a single chain of polls: calling resume twice would otherwise queue
        // two runs that each reschedule themselves, doubling the rate.
        mHandler.removeCallbacks(mPollTask);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL_MS);
    }

    @Override
    public void pause() {
        mHandler.removeCallbacks(mPollTask);
    }

    @Override
    public void setOnResultListener(IOnResultListener listener) {
        mOnResultListener = listener;
    }

    @Override
    public void updateFull() {
        execute(new GetTransportInfo(mDevice) {
            @Override
            public void received(TransportState state) {
                // PLAYING maps to PLAY, PAUSED_PLAYBACK to PAUSE, and every other transport state
                // to STOP.
                mState.setState(state == TransportState.PLAYING ? IRendererState.State.PLAY
                        : state == TransportState.PAUSED_PLAYBACK ? IRendererState.State.PAUSE
                        : IRendererState.State.STOP);
            }

            @Override
            public void failure(String defaultMsg) {
                // Poll failures are only logged; the state keeps its last values and the listener
                // is not called.
                Log.w(TAG, "GetTransportInfo failed: " + defaultMsg);
            }
        });
        execute(new GetPositionInfo(mDevice) {
            @Override
            public void received(PositionInfo positionInfo) {
                mState.setPosition(positionInfo.getTrackDurationSeconds(), positionInfo.getTrackElapsedSeconds());
            }

            @Override
            public void failure(String defaultMsg) {
                Log.w(TAG, "GetPositionInfo failed: " + defaultMsg);
            }
        });
        execute(new GetVolume(mDevice) {
            @Override
            public void received(int volume) {
                mState.setVolume(volume);
            }

            @Override
            public void failure(String defaultMsg) {
                Log.w(TAG, "GetVolume failed: " + defaultMsg);
            }
        });
    }

    @Override
    public void commandPlay() {
        execute(new Play(mDevice) {
            @Override
            public void success() {
                onResult(this, true);
            }

            @Override
            public void failure(String defaultMsg) {
                onResult(this, false);
            }
        });
    }

    @Override
    public void commandPause() {
        execute(new Pause(mDevice) {
            @Override
            public void success() {
                onResult(this, true);
            }

            @Override
            public void failure(String defaultMsg) {
                onResult(this, false);
            }
        });
    }

    @Override
    public void commandStop() {
        execute(new Stop(mDevice) {
            @Override
            public void success() {
                onResult(this, true);
            }

            @Override
            public void failure(String defaultMsg) {
                onResult(this, false);
            }
        });
    }

    @Override
    public void commandSeek(String relativeTimeTarget) {
        execute(new Seek(mDevice, relativeTimeTarget) {
            @Override
            public void success() {
                onResult(this, true);
            }

            @Override
            public void failure(String defaultMsg) {
                onResult(this, false);
            }
        });
    }

    @Override
    public void setVolume(int volume) {
        execute(new SetVolume(mDevice, volume) {
            @Override
            public void success() {
                onResult(this, true);
            }

            @Override
            public void failure(String defaultMsg) {
                onResult(this, false);
            }
        });
    }

    @Override
    public void launchItem(Item item) {
        // The metadata is the DIDL document of just this item, sent with the value of its first
        // resource as the transport URI.
        String metadata = new DIDLParserExt().generate(new DIDLContent().addItem(item));
        execute(new SetAVTransportURI(mDevice, item.getFirstResource().getValue(), metadata) {
            @Override
            public void success() {
                onResult(this, true);
                // Play is sent only after the URI has been set, so it applies to the new item; a
                // failed SetAVTransportURI sends no Play.
                commandPlay();
            }

            @Override
            public void failure(String defaultMsg) {
                onResult(this, false);
            }
        });
    }

    /**
     * When the service is not connected, the callback's failure runs at once on the calling thread
     * with a fixed message, so a command still reports false to the listener and a poll read only
     * logs.
     */
    private void execute(ActionCallback callback) {
        AndroidUpnpService service = mController.getServiceConnector().getService();
        if (service == null) {
            callback.failure("UPnP service is not connected");
        } else {
            service.getControlPoint().execute(callback);
        }
    }

    /**
     * Reads the renderer state after a command that succeeded, then reports the result.
     */
    private void onResult(ActionCallback callback, boolean success) {
        // A success asks for fresh state before the listener runs, so the refresh is already
        // requested when the listener reacts; a failure logs the callback's string form instead.
        if (success) {
            updateFull();
        } else {
            Log.w(TAG, "Command failed: " + callback);
        }
        if (mOnResultListener != null) {
            mOnResultListener.onRendererCommandResult(callback, success);
        }
    }
}
