// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;

public abstract class GetVolume extends ActionCallback {

    private int value;

    public GetVolume(Device device) {
        super(device);
    }

    @Override
    protected void invoke() {
        // Reads the device directly; Cling sends a UPnP action instead.
        value = device.getVolume();
    }

    @Override
    public void success() {
        received(value);
    }

    public abstract void received(int value);
}
