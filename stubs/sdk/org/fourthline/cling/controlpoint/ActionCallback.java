// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// An action sent to one device: the control point invokes it, then calls success() or failure(...).
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.Device;

public abstract class ActionCallback {

    protected final Device device;

    protected ActionCallback(Device device) {
        this.device = device;
    }

    /**
     * Carries out the action on the device; throws when the device fails it.
     */
    protected abstract void invoke();

    public void success() {
    }

    /**
     * Cling's failure also receives the ActionInvocation and the UPnP response; this stub passes
     * only the message.
     */
    public abstract void failure(String defaultMsg);
}
