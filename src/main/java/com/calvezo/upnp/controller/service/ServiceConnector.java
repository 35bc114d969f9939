package com.calvezo.upnp.controller.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;

/**
 * Binds the UPnP service and tells the connection listeners on the main thread, as Android tells a
 * ServiceConnection. The service runs in the app's process, so it is bound without an Android Service.
 * Also runs the media server that lets a renderer fetch local files.
 */
public class ServiceConnector {

    private final List<IUpnpServiceConnectionListener> mConnectionListeners = new ArrayList<IUpnpServiceConnectionListener>();
    private boolean mBound;
    private AndroidUpnpService mService;
    private MediaServer mMediaServer;

    public void addConnectionListener(IUpnpServiceConnectionListener listener) {
        mConnectionListeners.add(listener);
    }

    public void removeConnectionListener(IUpnpServiceConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    public boolean isConnected() {
        return mService != null;
    }

    /**
     * @return the connected service, null while it is not connected
     */
    public AndroidUpnpService getService() {
        return mService;
    }

    void bind() {
        // A second bind before unbind does nothing, so listeners hear of the connection once.
        if (mBound) {
            return;
        }
        mBound = true;
        // Posted rather than done at once, so listeners are told later on the main thread. An
        // unbind in between cancels it through the mBound check.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBound && mService == null) {
                    mService = AndroidUpnpService.getInstance();
                    // Iterates over a copy so a listener may add or remove listeners while it is
                    // called.
                    for (IUpnpServiceConnectionListener listener : new ArrayList<IUpnpServiceConnectionListener>(mConnectionListeners)) {
                        listener.onServiceConnected(mService);
                    }
                }
            }
        });
    }

    void unbind() {
        mBound = false;
        if (mService != null) {
            AndroidUpnpService service = mService;
            // Cleared before the listeners run, so isConnected() is already false inside their
            // callbacks. They get the old service as an argument.
            mService = null;
            for (IUpnpServiceConnectionListener listener : new ArrayList<IUpnpServiceConnectionListener>(mConnectionListeners)) {
                listener.onServiceDisconnected(service);
            }
        }
    }

    /**
     * Searches for devices again.
     */
    public void refresh() {
        if (mService != null) {
            mService.getControlPoint().search();
        }
    }

    public void startMediaServer(Context context) throws IOException {
        // At most one server: a second call keeps the running one and its port.
        if (mMediaServer == null) {
            mMediaServer = new MediaServer(context);
        }
    }

    public void stopMediaServer() {
        if (mMediaServer != null) {
            // A later start opens a new port, so any address handed out before no longer works.
            mMediaServer.stop();
            mMediaServer = null;
        }
    }

    public MediaServer getMediaServer() {
        return mMediaServer;
    }
}
