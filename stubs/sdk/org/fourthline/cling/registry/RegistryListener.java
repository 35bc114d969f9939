// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

public interface RegistryListener {

    void remoteDeviceAdded(RegistryImpl registry, Device device);

    void remoteDeviceRemoved(RegistryImpl registry, Device device);
}
