/*
 * Lists the user's DVR recordings and returns the one picked to the calling activity as a result
 * for playback. The list is fetched asynchronously. sendRecordingsListRequest queues a
 * RecordingsList command on an AsyncTaskManager, which is carried across configuration changes
 * through the retained non-configuration instance and reports back through onTaskComplete.
 * Recordings without a known channel are dropped, and the rest are bound to a RecordingsAdapter.
 * While resumed, the activity listens to the DownloadScheduler and redraws a row's download button
 * whenever its download state changes. Taps and the context menu lead to onDvrPlay, which picks a
 * downloaded file or a network stream, puts it in the result intent and finishes.
 */
package com.calvezo.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.activity.action.HomeAction;
import com.calvezo.app.activity.action.RecordingsRefreshAction;
import com.calvezo.app.adapter.RecordingsAdapter;
import com.calvezo.app.api.model.Dvr;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.service.filedownloader.DownloadHelper;
import com.calvezo.app.service.filedownloader.DownloadInfo;
import com.calvezo.app.service.filedownloader.DownloadScheduler;
import com.calvezo.app.service.filedownloader.IDownloadStateListener;
import com.calvezo.app.upnp.IOnOutputDeviceChangeListener;
import com.calvezo.app.upnp.OutputDeviceController;
import com.calvezo.app.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.app.util.AsyncTaskManager.Command.RecordingsListCommand;
import com.calvezo.app.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.widget.ActionBar;
import com.calvezo.upnp.model.device.IOutputDevice;

import java.util.Iterator;
import java.util.Vector;

/**
 * List of dvrs.
 */
public class RecordingsActivity extends Activity implements OnTaskCompleteListener, IDownloadStateListener, AdapterView.OnItemClickListener {

	// Common elements
	private AsyncTaskManager mAsyncTaskManager;

	// Dvrs elements
	private TextView mListEmptyHolder;
	private RecordingsAdapter mListAdapter;
	private ListView mListView;
	
	// ================================================================================================================
	// Constructor and base overrides
	// ================================================================================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordings);
		
		// ActionBar
		ActionBar ab = (ActionBar) findViewById(R.id.actionbar);
		if (ab != null) {
			ab.setEnabledMenu(false);
			ab.setTitle(getString(R.string.activity_recordings));
			ab.setHomeAction(new HomeAction(this));
			ab.setDisplayHomeAsUpEnabled(true);
			// The refresh action sends the same request that onCreate sends, and its results
			// replace the adapter through loadData.
			ab.addAction(new RecordingsRefreshAction(getString(R.string.recordings_refresh), mRefreshAction));
		}
		
		// List
		mListView = (ListView) findViewById(R.id.recordings_list);
		if (mListView != null) {
			mListView.setOnItemClickListener(this);
		}
		
		// Empty holder
		mListEmptyHolder = (TextView) findViewById(R.id.recordings_list_emptyholder);
		
		// The returned instance is discarded, so only the call itself matters here.
		DownloadHelper.getInstance();
		
		// Send tvrecordings list request
		sendRecordingsListRequest();
	}
	
	private Runnable mRefreshAction = new Runnable() {
		@Override
		public void run() {
			Log.d("RecordingsHelper: update()");
			sendRecordingsListRequest();
		}
	};
	
	private void sendRecordingsListRequest() {
		// Send request
		Task task = new Task(new RecordingsListCommand());
		task.setMessage(getString(R.string.loading_recordings));
		getAsyncTaskManager().setupTask(task);
	}
	
	// ================================================================================================================
	// AsyncTask manager
	// ================================================================================================================
	
	public AsyncTaskManager getAsyncTaskManager() {
		// The manager is created lazily, so lifecycle callbacks, requests and
		// onRetainNonConfigurationInstance all share one instance. On creation it is handed
		// whatever was retained before a configuration change.
		if (mAsyncTaskManager == null) {
			mAsyncTaskManager = new AsyncTaskManager(this, this);
			mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		}
		return mAsyncTaskManager;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// define what this activity will do when the activity is destroyed
		// and then immediately re-created (turning the device for example).
		return getAsyncTaskManager().retainTask();
	}
	
	// ================================================================================================================
	// Other overrides
	// ================================================================================================================
	
	@Override
	protected void onStart() {
		super.onStart();
		// The manager is enabled in onStart and onResume and disabled in onPause and onStop, so
		// these calls come in matching pairs.
		getAsyncTaskManager().setEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getAsyncTaskManager().setEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getAsyncTaskManager().setEnabled(true);
		
		DownloadScheduler ds = DownloadScheduler.getInstance();
		if (ds != null) {
			// The listener is added here and removed in onPause, so download callbacks only reach
			// the activity while it is in the foreground. The adapter refresh below redraws rows
			// so they show state that changed while paused.
			ds.addDownloadStateListener(this);
		}
		
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getAsyncTaskManager().setEnabled(false);
		
		DownloadScheduler ds = DownloadScheduler.getInstance();
		if (ds != null) {
			ds.removeDownloadStateListener(this);
		}
		
	}
	
	// ================================================================================================================
	// AsyncTask onComplete listener
	// ================================================================================================================

	@Override
	public void onTaskComplete(Task task) {
		// A cancelled task closes the activity only when nothing has been loaded yet, so a
		// cancelled refresh keeps the existing list. Apart from cancellation, only the
		// "RecordingsList" command is handled.
		if (task == null) {
			Log.d("Recordings onTaskComplete: null");
			return;
		} else if (task.isCancelled()) {
			Log.d("Recordings task canceled!");
			if (mListAdapter == null || mListAdapter.isEmpty()) {
				finish();
			}
		} else if (task.getCommandName().equals("RecordingsList")) {
			onRecordingsList(task);
		}
	}
	
	// ================================================================================================================
	// Recordings list
	// ================================================================================================================
	
	@SuppressWarnings("unchecked")
	private void onRecordingsList(Task task) {
		try {
			// Dvr list
			Vector<Dvr> result = (Vector<Dvr>) task.get();
			if (result != null) {
				loadData(result);
				return;
			}
		} catch (Exception e) {
			Log.d("onSubscriptions: " + e.getMessage());
		}
		showErrorDialog();
	}
	
	// ================================================================================================================
	// List data
	// ================================================================================================================
	
	private void loadData(Vector<Dvr> dvrList) {
		if (dvrList != null) {
			Log.d("RecordingsHelper: loadData()");

			// Filter dvr list
			filterDvrList(dvrList);

			// Retrieve the list view adapter
			mListAdapter = new RecordingsAdapter(RecordingsActivity.this, dvrList);
			mListView.setAdapter(mListAdapter);

			registerForContextMenu(mListView);

			// The size is checked after filtering. A list where every recording lacks a channel
			// therefore shows the empty holder.
			if (dvrList.size() <= 0) {
				// If dvr list is empty show message
				mListView.setVisibility(View.GONE);
				mListEmptyHolder.setVisibility(View.VISIBLE);
			} else {
				// If dvr list is not empty show list
				mListEmptyHolder.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void filterDvrList(Vector<Dvr> dvrList) {
		if (dvrList != null && !dvrList.isEmpty()) {
			// Removal goes through the iterator because removing from the vector inside this loop
			// would throw ConcurrentModificationException. An entry is dropped if it is null, if
			// its channel id is zero or negative, or if CalveZoTV.getChannel finds no channel for
			// that id.
			Iterator<Dvr> iter = dvrList.iterator();
			while (iter.hasNext()) {
				Dvr dvr = iter.next();
				if (dvr == null) {
					iter.remove();
					continue;
				}
				int channelId = dvr.getChannelId();
				if (dvr.getChannelId() <= 0) {
					Log.d("Dvr not have channel id: " + dvr.getId());
					iter.remove();
					continue;
				}
				if (CalveZoTV.getChannel(channelId) == null) {
					Log.d("Dvr not have channel: " + channelId + " [" + dvr.getId() + "]");
					iter.remove();
					continue;
				}
			}
		}
	}
	
	// ================================================================================================================
	// Download state listener
	// ================================================================================================================
	
	@Override
	public void downloadStateChanged(final DownloadInfo downloadInfo) {
		if (downloadInfo != null) {
			// View updates are posted with runOnUiThread, since widgets may only be changed on the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mListAdapter != null) {
						Dvr dvr = mListAdapter.getDvrByDownloadId(downloadInfo.getId());
						if (dvr != null) {
							// The view is null when the row is scrolled off screen. In that case
							// nothing is redrawn here.
							View v = getDvrView(dvr);
							if (v != null) {
								ImageButton ib = (ImageButton) v.findViewById(R.id.recordings_list_item_download);
								mListAdapter.decorateDownloadButton(ib);
							}
						}
					}
				}
			});
		}
	}

	// ================================================================================================================
	// List overrides
	// ================================================================================================================

	private View getDvrView(Dvr dvr) {
		View view = null;
		if (dvr != null) {
			int index = mListAdapter.getItemPosition(dvr);
			if (index != -1) {
				// The adapter position is converted to a child index among the visible rows. For
				// example, item 12 with first visible position 10 gives child 2. getChildAt
				// returns null for an index outside the visible range.
				index = index - mListView.getFirstVisiblePosition();
				view = mListView.getChildAt(index);
			}
		}
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (mListAdapter != null) {
			// A plain tap always plays without choosing an output device.
			onDvrPlay((Dvr) mListAdapter.getItem(position), false);
		}
	}

	// ================================================================================================================
	// Other
	// ================================================================================================================

	private void onDvrPlay(Dvr dvr, boolean useSpecifiedOutputDevice) {
		if (dvr == null) {
			return;
		}
		// Only recordings with the recorded status can play. Any other status gives a toast, and
		// the activity stays open.
		if (dvr.getStatusCode() != Dvr.Status.STATUS_RECORDED.getCode()) {
			Toast.makeText(this, getString(R.string.recordings_notrecorded), Toast.LENGTH_SHORT).show();
		} else {
			// A recording counts as local if its download finished or it is flagged local. The
			// file branch still requires isDownloaded, so a local flag without a finished download
			// ends with the file-not-found toast.
			boolean local = dvr.getDownloadInfo().isDownloaded() || dvr.isLocal();
			String streamUrl = null;
			if (local) {
				streamUrl = dvr.getDownloadFilePath();
				if (streamUrl == null || streamUrl.length() <= 0 || !dvr.getDownloadInfo().isDownloaded()) {
					Toast.makeText(this, getString(R.string.videoplayer_fileerror_notfound), Toast.LENGTH_SHORT).show();
					return;
				}
				Log.d("DVR: local copy was found, playing recording from file.");
			} else {
				streamUrl = dvr.getStreamUrl();
				if (streamUrl == null || streamUrl.length() <= 0) {
					Toast.makeText(this, getString(R.string.videoplayer_streamerror_notfound), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!streamUrl.contains("rtsp://") && !streamUrl.contains("http://")) {
					Log.d("streamUrl: " + streamUrl);
					Toast.makeText(this, getString(R.string.videoplayer_streamerror_wrongsteamtype), Toast.LENGTH_SHORT).show();
					return;
				}
				Log.d("DVR: local copy wasn't found, playing recording from stream.");
			}
			Intent dvrIntent = new Intent();
			dvrIntent.putExtra("dvrId", dvr.getId());
			dvrIntent.putExtra("dvrTitle", dvr.getTitle());
			dvrIntent.putExtra("playDvr", streamUrl);
			dvrIntent.putExtra("useSpecifiedOutputDevice", useSpecifiedOutputDevice);
			// The caller receives the id, title, playable path or URL, and the device flag under
			// these extra keys.
			setResult(MainActivity.ACTIVITY_RESULT_OK, dvrIntent);
			finish();
		}
	}
	
	// ================================================================================================================
	// List context menu
	// ================================================================================================================

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		Dvr dvr = getContextMenuRecordings((AdapterView.AdapterContextMenuInfo) menuInfo);
		if (dvr != null) {
			getMenuInflater().inflate(R.menu.recordings_context_menu, menu);

			MenuItem play = menu.findItem(R.id.menu_context_recordings_play);
			if (play != null) {
				// Both play items are hidden unless the recording has finished. "Play with" also
				// requires UPnP support, and the remove item is always shown.
				play.setVisible(dvr.getStatusCode() == Dvr.Status.STATUS_RECORDED.getCode());
			}
			
			MenuItem playWith = menu.findItem(R.id.menu_context_recordings_play_with);
			if (playWith != null) {
				playWith.setVisible(dvr.getStatusCode() == Dvr.Status.STATUS_RECORDED.getCode() && OutputDeviceController.UPNP_SUPPORTED);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// Get adapter information about clicked item
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null) {
			Log.d("ContextInfo cant get dvr context info");
			return false;
		}
		
		// Get recordings of clicked item
		final Dvr dvr = getContextMenuRecordings(info);
		if (dvr == null) {
			Log.d("ContextInfo cant get dvr object");
			return false;
		}
		
		if (id == R.id.menu_context_recordings_play) {
			onDvrPlay(dvr, false);
			return true;
		} else if (id == R.id.menu_context_recordings_play_with) {
			// Playback starts only after an output device has been chosen in the callback, with
			// useSpecifiedOutputDevice set to true.
			OutputDeviceController.getInstance().chooseOutputDevice(this, new IOnOutputDeviceChangeListener() {
				@Override
				public void onOutputDeviceChange(IOutputDevice outputDevice) {
					onDvrPlay(dvr, true);					
				}
			}, true);
			return true;
		} else if (id == R.id.menu_context_recordings_remove) {
			if (mListAdapter != null) {
				// Removal goes through the adapter using the row's download button. If the row is
				// off screen, nothing is removed, but the item still counts as handled.
				View v = getDvrView(dvr);
				if (v != null) {
					ImageButton ib = (ImageButton) v.findViewById(R.id.recordings_list_item_download);
					mListAdapter.onRemoveClick(dvr, ib);
				}
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Get recordings from context menu;
	 */
	private Dvr getContextMenuRecordings(AdapterView.AdapterContextMenuInfo info) {
		Dvr dvr = null;
		if (info == null) {
			Log.d("ContextInfo is null");
		} else if (info.position < 0) {
			Log.d("ContextInfo cant get position");
		} else {
			try {
				// Get Adapter
				if (mListAdapter == null) {
					Log.d("ContextInfo cant get tvguide adapter");
				} else {
					// An exception here, such as a position past the end of the adapter, is caught
					// and leaves dvr null.
					dvr = (Dvr) mListAdapter.getItem(info.position);
				}
			} catch (Exception e) {
				Log.d("ContextInfo error: " + e.getMessage());
			}
		}
		return dvr;
	}
	
	// ================================================================================================================
	// Messages
	// ================================================================================================================
	
	private void showErrorDialog() {
		Log.d("RecordingsHelper: showErrorDialog()");

		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.api_error_notvguide_title)
					.setMessage(R.string.api_error_no_recordings_message)
					.setPositiveButton(R.string.buttons_retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sendRecordingsListRequest();
								}
							})
					.setNegativeButton(R.string.buttons_close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish(); // exit
								}
							});
			// The dialog cannot be cancelled, so the user must either retry the request or close
			// the activity.
			dialog.setCancelable(false).show();
		} catch (Exception e) {
			Log.d("showErrorDialog(): " + e.getMessage());
		}
	}
	
}
