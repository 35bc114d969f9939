// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// A device on the network, collapsed to its name and the MediaRenderer actions (AVTransport, RenderingControl)
// the control point invokes; a device fails an action by throwing.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportState;

public abstract class Device {

    public abstract String getDisplayString();

    public abstract void setAVTransportURI(String uri, String metadata);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void seek(String target);

    public abstract TransportState getTransportState();

    public abstract PositionInfo getPositionInfo();

    public abstract int getVolume();

    public abstract void setVolume(int volume);
}
