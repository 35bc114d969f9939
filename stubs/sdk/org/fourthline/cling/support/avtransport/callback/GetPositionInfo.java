// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

    private PositionInfo value;

    public GetPositionInfo(Device device) {
        super(device);
    }

    @Override
    protected void invoke() {
        value = device.getPositionInfo();
    }

    @Override
    public void success() {
        received(value);
    }

    /**
     * Cling's received also takes the ActionInvocation; this stub passes only the value.
     */
    public abstract void received(PositionInfo value);
}
