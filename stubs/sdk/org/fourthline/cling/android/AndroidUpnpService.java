// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// The UPnP stack the app binds to: one per process, with the registry of the devices on the network (a device
// appears when something calls getRegistry().addDevice(device)) and the control point that acts on them.
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.RegistryImpl;

public class AndroidUpnpService {

    private static final AndroidUpnpService INSTANCE = new AndroidUpnpService();

    private final RegistryImpl registry = new RegistryImpl();
    private final ControlPoint controlPoint = new ControlPoint(registry);

    public static AndroidUpnpService getInstance() {
        return INSTANCE;
    }

    public RegistryImpl getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }
}
