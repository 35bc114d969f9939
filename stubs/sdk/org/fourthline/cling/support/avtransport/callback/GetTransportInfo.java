// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.TransportState;

public abstract class GetTransportInfo extends ActionCallback {

    private TransportState value;

    public GetTransportInfo(Device device) {
        super(device);
    }

    @Override
    protected void invoke() {
        value = device.getTransportState();
    }

    @Override
    public void success() {
        received(value);
    }

    public abstract void received(TransportState value);
}
