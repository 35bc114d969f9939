// Stand-in for a DLNA media renderer on the network (a TV): a plain device that keeps what the control point tells it
// (transport URI and metadata, play/pause/stop state, position, volume). switchOn() puts it in the registry of the
// Cling stand-in, as a TV appears on the network; setFailing(true) makes every action fail, as an unreachable TV.
package com.calvezo.renderer;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportState;

public class StubRenderer extends Device {

    private final String friendlyName;
    private String uri;
    private String metadata;
    private TransportState transportState = TransportState.STOPPED;
    private long positionSeconds;
    private int volume = 50;
    private boolean failing;

    public StubRenderer(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public StubRenderer switchOn() {
        AndroidUpnpService.getInstance().getRegistry().addDevice(this);
        return this;
    }

    public void switchOff() {
        AndroidUpnpService.getInstance().getRegistry().removeDevice(this);
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public String getUri() {
        return uri;
    }

    public String getMetadata() {
        return metadata;
    }

    public long getPositionSeconds() {
        return positionSeconds;
    }

    private void answer() {
        if (failing) {
            throw new IllegalStateException(friendlyName + " does not answer");
        }
    }

    @Override
    public String getDisplayString() {
        return friendlyName;
    }

    @Override
    public void setAVTransportURI(String uri, String metadata) {
        answer();
        this.uri = uri;
        this.metadata = metadata;
        transportState = TransportState.STOPPED;
        positionSeconds = 0;
    }

    @Override
    public void play() {
        answer();
        if (uri == null) {
            throw new IllegalStateException("No media to play");
        }
        transportState = TransportState.PLAYING;
    }

    @Override
    public void pause() {
        answer();
        transportState = TransportState.PAUSED_PLAYBACK;
    }

    @Override
    public void stop() {
        answer();
        transportState = TransportState.STOPPED;
        positionSeconds = 0;
    }

    @Override
    public void seek(String target) {
        answer();
        String[] time = target.split(":");
        positionSeconds = Long.parseLong(time[0]) * 3600 + Long.parseLong(time[1]) * 60 + Long.parseLong(time[2]);
    }

    @Override
    public TransportState getTransportState() {
        answer();
        return transportState;
    }

    @Override
    public PositionInfo getPositionInfo() {
        answer();
        // Reports a track duration of 0 and a position that only setAVTransportURI, stop and seek
        // change; unlike a real renderer, the position never advances while PLAYING, so every poll
        // reads the same value.
        return new PositionInfo(0, positionSeconds);
    }

    @Override
    public int getVolume() {
        answer();
        return volume;
    }

    @Override
    public void setVolume(int volume) {
        answer();
        this.volume = volume;
    }
}
