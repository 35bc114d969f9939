// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;

public abstract class SetVolume extends ActionCallback {

    private final long volume;

    public SetVolume(Device device, long newVolume) {
        super(device);
        volume = newVolume;
    }

    @Override
    protected void invoke() {
        // Sets the device directly; Cling sends a UPnP action instead.
        device.setVolume((int) volume);
    }
}
