// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// The devices found on the network; addDevice/removeDevice is a device appearing or leaving, told to the listeners.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RegistryImpl {

    private final List<Device> devices = new ArrayList<Device>();
    private final List<RegistryListener> listeners = new ArrayList<RegistryListener>();

    public Collection<Device> getDevices() {
        return new ArrayList<Device>(devices);
    }

    public void addDevice(Device device) {
        devices.add(device);
        // Listeners are called at once on this thread; Cling notifies them through its registry
        // listener executor.
        for (RegistryListener listener : new ArrayList<RegistryListener>(listeners)) {
            listener.remoteDeviceAdded(this, device);
        }
    }

    public void removeDevice(Device device) {
        if (devices.remove(device)) {
            for (RegistryListener listener : new ArrayList<RegistryListener>(listeners)) {
                listener.remoteDeviceRemoved(this, device);
            }
        }
    }

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }
}
