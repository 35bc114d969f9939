/*
 * Shows a single-choice list of output devices that starts with the local device and grows or
 * shrinks as the UPnP registry listener reports renderers. The checked row follows one field,
 * mSelectedOutputDevice, which checkSelectedOutputDevice re-applies after each list change and
 * once the view exists. Clicking a row records it, and a UPnP row also becomes the controller's
 * selected renderer.
 */
package com.calvezo.upnp.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvezo.upnp.R;
import com.calvezo.upnp.controller.main.Dlna;
import com.calvezo.upnp.controller.service.IUpnpServiceController;
import com.calvezo.upnp.model.device.IOutputDevice;
import com.calvezo.upnp.model.device.IUpnpDevice;
import com.calvezo.upnp.model.device.LocalOutputDevice;
import com.calvezo.upnp.model.registry.CRegistryListener;

/**
 * Lists the output devices: the local device first, then the renderers found.
 * Choosing a renderer makes it the selected renderer.
 */
public class RendererListFragment extends ListFragment {

    private ArrayAdapter<IOutputDevice> mAdapter;
    private IOutputDevice mSelectedOutputDevice;

    /**
     * Registry events are moved to the UI thread before touching the adapter; they are dropped
     * when the fragment has no activity.
     */
    private final CRegistryListener mRegistryListener = new CRegistryListener() {
        @Override
        public void deviceAdded(final IUpnpDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getPosition matches by equals, so a device announced twice is listed once;
                    // the check is redone because the new device may be the one already selected.
                    if (mAdapter.getPosition(device) < 0) {
                        mAdapter.add(device);
                        checkSelectedOutputDevice();
                    }
                }
            });
        }

        @Override
        public void deviceRemoved(final IUpnpDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the removed device was the selected one, getPosition then gives -1 and no
                    // row is checked again, while mSelectedOutputDevice keeps the removed device.
                    mAdapter.remove(device);
                    checkSelectedOutputDevice();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ArrayAdapter<IOutputDevice>(getActivity(), android.R.layout.simple_list_item_single_choice);
        // The local device is added before any renderer, so it is always at position 0.
        mAdapter.add(new LocalOutputDevice(getActivity()));
        setListAdapter(mAdapter);
        IUpnpServiceController controller = Dlna.getUpnpServiceController();
        // Without a controller no renderer is ever listed, only the local device.
        if (controller != null) {
            controller.addDeviceListener(mRegistryListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sub_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Single-choice mode must be set before checking, so that setItemChecked marks exactly one
        // row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        checkSelectedOutputDevice();
    }

    @Override
    public void onDestroy() {
        // Unregistering here mirrors onCreate, so the registry does not keep calling into a
        // destroyed fragment.
        IUpnpServiceController controller = Dlna.getUpnpServiceController();
        if (controller != null) {
            controller.removeDeviceListener(mRegistryListener);
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Choosing the local device only records it; the controller's selected renderer stays as
        // it was.
        mSelectedOutputDevice = mAdapter.getItem(position);
        if (mSelectedOutputDevice instanceof IUpnpDevice) {
            Dlna.getUpnpServiceController().setSelectedRenderer((IUpnpDevice) mSelectedOutputDevice);
        }
    }

    /**
     * Called before the view exists, the check is skipped here and applied later by onViewCreated.
     */
    public void setSelectedOutputDevice(IOutputDevice device) {
        mSelectedOutputDevice = device;
        checkSelectedOutputDevice();
    }

    public IOutputDevice getSelectedOutputDevice() {
        return mSelectedOutputDevice;
    }

    /**
     * A null or unlisted device gives position -1, which leaves the current check as it is.
     */
    private void checkSelectedOutputDevice() {
        int position = mAdapter.getPosition(mSelectedOutputDevice);
        if (getView() != null && position >= 0) {
            getListView().setItemChecked(position, true);
        }
    }

    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
