// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;

public abstract class Stop extends ActionCallback {

    public Stop(Device device) {
        super(device);
    }

    @Override
    protected void invoke() {
        device.stop();
    }
}
