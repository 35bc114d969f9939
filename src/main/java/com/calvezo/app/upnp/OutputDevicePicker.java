/*
 * Activity that lets the user pick a renderer. It reads the UPnP flag from its intent, starts or
 * stops the controller's services to match, and shows the renderer list with the current device
 * preselected. The OK button records the chosen device and finishes; onDestroy then hands that
 * device to the controller, which notifies the listener. Pausing the activity disconnects and
 * finishes it, so discovery runs only while the picker is in front.
 */
package com.calvezo.app.upnp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvezo.upnp.R;
import com.calvezo.upnp.controller.main.Dlna;
import com.calvezo.upnp.model.device.IOutputDevice;
import com.calvezo.upnp.model.device.LocalOutputDevice;
import com.calvezo.upnp.view.RendererListFragment;

public class OutputDevicePicker extends FragmentActivity {

	private static final String TAG = OutputDevicePicker.class.getName();

	private IOutputDevice mOutputDevice;
	private boolean mUpnpEnabled;

	/**
	 * Retrieves output device support status from intent options to choose proper layout
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra counts as UPnP disabled.
		mUpnpEnabled = getIntent().getBooleanExtra(OutputDeviceController.UPNP_ENABLED_KEY, false);
		OutputDeviceController controller = OutputDeviceController.getInstance();
		// Brings the services in line with the flag: disabled stops running services, enabled
		// starts stopped ones.
		if (!mUpnpEnabled && controller.isConnected()) {
			controller.disconnect();
		} else if (mUpnpEnabled && !controller.isConnected()) {
			controller.connect(this);
		}
		setContentView(R.layout.renderer_device_fragment);
		if (!mUpnpEnabled) {
			TextView txtHint = (TextView)findViewById(R.id.txtHint);
			txtHint.setVisibility(View.VISIBLE);
			txtHint.setText(R.string.upnp_video_sharing_is_not_allowed);
		}

		RendererListFragment fragment = (RendererListFragment) getSupportFragmentManager().findFragmentById(R.id.RendererDeviceFragment);
		// Preselects the device chosen earlier.
		fragment.setSelectedOutputDevice(OutputDeviceController.getInstance().getCurrentOutputDevice());
		Button btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				RendererListFragment fragment = (RendererListFragment) getSupportFragmentManager().findFragmentById(R.id.RendererDeviceFragment);
				// With one entry or none, a local device is used instead of the list selection;
				// for example, a count of 1 yields a new LocalOutputDevice.
				if (fragment.getListAdapter().getCount() > 1)
				{
					mOutputDevice = fragment.getSelectedOutputDevice();
				} else {
					mOutputDevice = new LocalOutputDevice(OutputDevicePicker.this);
				}
				finish();
			}
		});
	}

	@Override
	public void onPause() {
		// Any pause, including leaving the screen, stops discovery and closes the picker.
		OutputDeviceController controller = OutputDeviceController.getInstance();
		if (controller.isConnected()) {
			controller.disconnect();
		}
		finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		OutputDeviceController controller = OutputDeviceController.getInstance();
		// mOutputDevice stays null unless OK was pressed, so leaving another way keeps the current
		// device and sends no notification.
		if (mOutputDevice != null) {
			controller.setCurrentOutputDevice(mOutputDevice);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void refresh()
	{
		Dlna.getUpnpServiceController().getServiceConnector().refresh();
	}
}
