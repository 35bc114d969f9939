// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// Carries out an action on a device of its registry and reports the result to the callback; like Cling it returns at
// once and acts later (here: on the main thread).
package org.fourthline.cling.controlpoint;

import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.registry.RegistryImpl;

public class ControlPoint {

    private final RegistryImpl registry;

    public ControlPoint(RegistryImpl registry) {
        this.registry = registry;
    }

    /**
     * Cling's execute returns a Future; this one returns nothing.
     */
    public void execute(final ActionCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!registry.getDevices().contains(callback.device)) {
                    callback.failure("Device is not on the network");
                    return;
                }
                try {
                    callback.invoke();
                } catch (RuntimeException e) {
                    callback.failure(e.getMessage());
                    return;
                }
                callback.success();
            }
        });
    }

    /**
     * Devices of this registry are known as soon as they appear, so a search finds nothing new.
     */
    public void search() {
    }
}
