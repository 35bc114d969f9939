// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;

public abstract class Seek extends ActionCallback {

    private final String target;

    public Seek(Device device, String relativeTimeTarget) {
        super(device);
        target = relativeTimeTarget;
    }

    @Override
    protected void invoke() {
        device.seek(target);
    }
}
