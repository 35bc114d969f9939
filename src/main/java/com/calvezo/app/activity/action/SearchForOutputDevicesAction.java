/*
 * Lets the user choose where video plays. A press stops current playback and opens the
 * output-device chooser. The chooser's callback then sets the chosen device on the player and, if
 * video was playing, opens it again. The playing state captured on the press is kept in
 * mResumePlayback and read by the callback, so the callback relies on performAction having run
 * first.
 */
package com.calvezo.app.activity.action;

import android.view.View;

import com.calvezo.app.activity.helper.VideoHelper;
import com.calvezo.app.mediaplayer.DataSource;
import com.calvezo.app.upnp.IOnOutputDeviceChangeListener;
import com.calvezo.app.upnp.OutputDeviceController;
import com.calvezo.app.widget.ActionBar;
import com.calvezo.app.widget.VideoViewExt;
import com.calvezo.upnp.model.device.IOutputDevice;

public class SearchForOutputDevicesAction extends ActionBar.AbstractAction {

    private VideoHelper mVideoHelper;

    private boolean mResumePlayback;

    public SearchForOutputDevicesAction(String accessibilityDescription, int drawable, VideoHelper videoHelper) {
        super(accessibilityDescription, drawable);

        this.mVideoHelper = videoHelper;
    }

    // OnOutputDeviceChangeListener implementation
    private IOnOutputDeviceChangeListener mOutputDeviceChangeListener = new IOnOutputDeviceChangeListener() {
        @Override
        public void onOutputDeviceChange(IOutputDevice device) {
            if (mVideoHelper != null) {
                VideoViewExt player = mVideoHelper.getPlayer();
                if (player != null) {
                    if (mResumePlayback) {
                        player.stopPlayback();
                    }
                    // The device is swapped while playback is stopped, and openVideo reopens the
                    // stream only if the last press found the player playing.
                    player.setOutputDevice(device);
                    if (mResumePlayback) {
                        player.openVideo();
                    }
                }
            }
        }
    };

    @Override
    public void performAction(View v) {
        if (mVideoHelper != null) {
            VideoViewExt player = mVideoHelper.getPlayer();
            if (player != null) {
                mResumePlayback = player.isPlaying();
                if (mResumePlayback) {
                    player.stopPlayback();
                }

                DataSource dataSource = player.getDataSource();
                // With no data source, the chooser is told UPnP is allowed; otherwise the data
                // source decides.
                boolean isUpnpEnabled = (dataSource != null) ? dataSource.isUpnpEnabled() : true;
                OutputDeviceController.getInstance().chooseOutputDevice(v.getContext(),
                        mOutputDeviceChangeListener,
                        isUpnpEnabled);
            }
        }
    }

}
