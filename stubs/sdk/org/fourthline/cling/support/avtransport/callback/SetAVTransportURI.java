// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;

public abstract class SetAVTransportURI extends ActionCallback {

    private final String uri;
    private final String metadata;

    public SetAVTransportURI(Device device, String uri, String metadata) {
        super(device);
        this.uri = uri;
        this.metadata = metadata;
    }

    @Override
    protected void invoke() {
        device.setAVTransportURI(uri, metadata);
    }
}
