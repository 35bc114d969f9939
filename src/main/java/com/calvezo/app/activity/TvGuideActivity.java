/*
 * Shows the TV guide for one channel, chosen by the positive "channel_id" intent extra; without a
 * valid channel it shows a toast and closes. On creation it queues a TVGuideCommand task, and on
 * completion it builds a TvguideAdapter, enables the long-press menu and starts the periodic
 * updater. The context menu offers play, which returns the channel id as the activity result, and
 * record, which queues a RecordCommand. While the activity is resumed, UpdateTvguide reruns
 * mUpdateActiveProgram every 10 seconds to follow the program that is currently on.
 */
package com.calvezo.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.activity.action.HomeAction;
import com.calvezo.app.adapter.TvguideAdapter;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.TVGuide;
import com.calvezo.app.api.model.TVGuideItem;
import com.calvezo.app.api.util.HttpResponse;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.app.util.AsyncTaskManager.Command.RecordCommand;
import com.calvezo.app.util.AsyncTaskManager.Command.TVGuideCommand;
import com.calvezo.app.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.widget.ActionBar;

import java.net.HttpURLConnection;

public class TvGuideActivity extends Activity implements OnTaskCompleteListener, TvguideAdapter.OnTvguideClickListener {

    private Channel mChannel;
    private ListView mListView;
    private TvguideAdapter mAdapter;
    private AsyncTaskManager mAsyncTaskManager;

    /**
     * Tracks the adapter's active program. Example: mSelected is -1 and getActiveProgram returns
     * 5, so row 5 is toggled and scrolled to, mSelected becomes 5 and the adapter updates. If 5
     * comes back again, nothing happens. If 6 comes back, only update runs, with no scroll.
     * Results of 0 or below are ignored.
     */
    private final Runnable mUpdateActiveProgram = new Runnable() {
        private int mSelected = -1;

        public void run() {
            if (mAdapter != null) {
                int selected = mAdapter.getActiveProgram();
                if ( selected > 0 && selected != mSelected ) {
                    if ( mSelected == -1 ) toggleWithScroll(selected);
                    mSelected = selected;
                    mAdapter.update();
                }
            }
        }
    };

    /**
     * Field initializers run in textual order, so mUpdateActiveProgram must be declared above this
     * line; otherwise a null listener would be passed and handleMessage would skip it.
     */
    private final UpdateTvguide mTvguideUpdater = new UpdateTvguide(mUpdateActiveProgram);

    public Context getContext() {
        return this;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvguide);

        // The else branch runs only with mChannel non-null, which sendTVGuideRequest and the title
        // both rely on.
        if (!tryLoadChannel()) {
            Toast.makeText(getContext(), R.string.api_error_tvguideempty_message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // init action bar
            ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
            if (actionbar != null) {
                actionbar.setTitle(getString(R.string.tvguide_actionbar_title) + " " + mChannel.getTitle());
                actionbar.setHomeAction(new HomeAction(this));
                actionbar.setDisplayHomeAsUpEnabled(true);
            }

            // init list
            mListView = (ListView)findViewById(R.id.tvguide_list);
            if (mListView != null) {
                mListView.setOnItemClickListener(mListViewItemClickListener);
            }

            sendTVGuideRequest();
        }
    }

    /**
     * Returns true only for a positive channel_id that CalveZoTV.getChannel resolves. A missing
     * extra defaults to 0 and yields false.
     */
    private boolean tryLoadChannel () {
        boolean res = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int channelID = extras.getInt("channel_id", 0);
                if (channelID > 0) {
                    mChannel = CalveZoTV.getChannel(channelID);
                    res = mChannel != null;
                }
            }
        }
        return res;
    }
    
    public AsyncTaskManager getAsyncTaskManager() {
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager(this, this);
            mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        }
        return mAsyncTaskManager;
    }
    
    /**
     * Also called by the retry button of the error dialog, so each retry queues a fresh task.
     */
    private void sendTVGuideRequest() {
        Task task = new Task(new TVGuideCommand(mChannel.getId()));
        task.setMessage(getString(R.string.loading_tvguide));
        getAsyncTaskManager().setupTask(task);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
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
        // start clears pending messages before posting, so this call and the one in showTvGuide
        // never run two loops at once.
        mTvguideUpdater.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAsyncTaskManager().setEnabled(false);
        mTvguideUpdater.stop();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return getAsyncTaskManager().retainTask();
    }
    
    @Override
    public void onTaskComplete(Task task) {
        // Cancellation is handled per command: onTVGuide closes the screen, while onRecord ignores
        // it.
        if (task == null) {
            Log.d("TvGuide onTaskComplete: null");
        } else {
            if (task.getCommandName().equals("TVGuide")) {
                onTVGuide(task);
            }
            if (task.getCommandName().equals("Record")) {
                onRecord(task);
            }
        }
    }
    
    public void onTVGuide(Task task) {
        if (task.isCancelled()) {
            finish();
        } else {
            try {
                Object data = task.get();
                // A failing get or a result that is not a TVGuide lands in the catch and shows the
                // retryable error dialog.
                showTvGuide(data != null ? (TVGuide)data : null);
            } catch (Exception e) {
                Log.d("onTVGuide: " + e.getMessage());
                showErrorDialog();
            }
        }
    }

    private void showTvGuide(TVGuide tvguide) {
        Log.d("TvGuideHelper: showTvGuide()");

        // check tvguide
        if (tvguide == null) {
            showErrorDialog();
        } else if (!tvguide.isLoaded()) {
            showEmptyWarningDialog();
        } else if (mListView == null) {
            showErrorDialog();
        } else {
            if (mChannel != null) {
                // Prefers the extra-big logo and falls back to the big one when that is null or
                // empty.
                String logoUrl = mChannel.getLogoExtraBig();
                if (TextUtils.isEmpty(logoUrl)) {
                    logoUrl = mChannel.getLogoBig();
                }

                tvguide.setLogoUrl(logoUrl);
            }
            // create adapter
            mAdapter = new TvguideAdapter(getContext(), tvguide);
            mAdapter.setOnTvguideClickListener(this);

            // update view
            mListView.setAdapter(mAdapter);

            // Enables the long-press menu that onCreateContextMenu builds.
            registerForContextMenu(mListView);

            // Restarts the loop so the first highlight and scroll happen at once, instead of on a
            // tick that saw no adapter.
            mTvguideUpdater.start();
        }
    }

    /**
     * A cancelled record task is dropped silently. Examples: 201 shows the recorded toast, 402
     * opens the no-space dialog, and 500 shows the server's message in a long toast.
     */
    public void onRecord(Task task) {
        if (!task.isCancelled()) {
            try {
                Object data = task.get();
                if (data == null) {
                    Toast.makeText(getContext(), getString(R.string.error_internal), Toast.LENGTH_SHORT).show();
                } else {
                    HttpResponse response = (HttpResponse)data;
                    int code = response.getResponseCode();
                    if (code >= 200 && code < 300) {
                        Toast.makeText(getContext(), getString(R.string.recordings_recorded), Toast.LENGTH_SHORT).show();
                    } else if (code == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                        showEmptySpaceDialog();
                    } else {
                        Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Log.d("onRecord: " + e.getMessage());
                Toast.makeText(getContext(), getString(R.string.error_internal), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onPlay() {
        Intent data = new Intent();
        data.putExtra("channel", mChannel.getId());
        // Passes the channel id under "channel" with MainActivity.ACTIVITY_RESULT_OK back to the
        // calling activity.
        this.setResult(MainActivity.ACTIVITY_RESULT_OK, data);
        finish();
    }

    /**
     * Requires a logged-in API, a non-empty title and a positive start time. The item's record
     * option is disabled as soon as the request is queued, without waiting for the response.
     */
    public void onRecord(TVGuideItem tvguide) {
        if ( !API.getInstance().isLoggedIn() ) {
            Toast.makeText(getContext(), getString(R.string.recordings_reclogin), Toast.LENGTH_LONG).show();
        } else {
            String title = tvguide.getProgramme();
            long dateTime = tvguide.getStartDatetime();
            if (mChannel == null || TextUtils.isEmpty(title) || dateTime <= 0) {
                Toast.makeText(getContext(), getString(R.string.error_internal), Toast.LENGTH_SHORT).show();
            } else {
                Log.d("Add to dvr: " + mChannel.getId() + ": " + title);
                sendRecord(mChannel.getId(), title, dateTime);
                if (mAdapter != null) {
                    mAdapter.disableRecord(tvguide);
                }
            }
        }
    }
    
    private void sendRecord(int id, String title, long dateTime) {
        Task task = new Task(new RecordCommand(id, title, dateTime));
        task.setMessage(getString(R.string.loading_record_save));
        getAsyncTaskManager().setupTask(task);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // ListView supplies AdapterContextMenuInfo for its long-press menus, so the cast holds for
        // the registered list.
        TVGuideItem tvguide = getContextMenuTvguide( (AdapterView.AdapterContextMenuInfo)menuInfo );
        if ( tvguide == null ) {
            Log.d("Cannot find tvguide item data for this context menu.");
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.tvguide_context_menu, menu);
            // record item is shown only when recording is possible
            MenuItem item = menu.findItem(R.id.menu_context_tvguide_rec);
            if (item != null) {
                // Hides the record entry for items whose isRecordVisible is false.
                item.setVisible(tvguide.isRecordVisible());
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        // Play is checked before the adapter, so it works even when no guide is shown.
        if (itemId == R.id.menu_context_tvguide_play) {
            onPlay(); // just exit from tvguide
            result = true;
        } else if ( mAdapter == null ) {
            Log.d("ContextInfo cant get tvguide adapter");
        } else {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            if (info == null) {
                Log.d("ContextInfo cant get tvguide context info");
            } else {
                TVGuideItem tvguide = getContextMenuTvguide(info);
                if(tvguide == null) {
                    Log.d("ContextInfo cant get tvguide object");
                } else if (itemId == R.id.menu_context_tvguide_rec) {
                    onRecord(tvguide);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns null for null info, a negative position, a missing adapter, or an exception thrown
     * by getItem or the cast, and logs which case happened.
     */
    private TVGuideItem getContextMenuTvguide ( AdapterView.AdapterContextMenuInfo menuInfo ) {
        TVGuideItem item = null;
        if (menuInfo == null) {
            Log.d("ContextInfo is null");
        } else if ( menuInfo.position < 0 ) {
            Log.d("ContextInfo cant get position");
        } else {
            try {
                if ( mAdapter == null ) {
                    Log.d("ContextInfo cant get tvguide adapter");
                } else {
                    item = (TVGuideItem)mAdapter.getItem(menuInfo.position);
                }
            } catch (Exception e) {
                Log.d("ContextInfo error: " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * The dialog cannot be dismissed without a choice: retry requests again and close finishes.
     * Exceptions thrown while showing are only logged.
     */
    private void showErrorDialog() {
        Log.d("TvGuideHelper: showErrorDialog()");
        try {
            new AlertDialog.Builder(getContext())
                .setTitle(R.string.api_error_notvguide_title)
                .setMessage(R.string.api_error_notvguide_message)
                .setPositiveButton(R.string.buttons_retry, new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendTVGuideRequest();
                    }
                })
                .setNegativeButton(R.string.buttons_close, new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TvGuideActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
        } catch (Exception e) {
            Log.d("showErrorDialog(): " + e.getMessage());
        }
    }
    
    /**
     * Close is the only choice and it ends the activity.
     */
    private void showEmptyWarningDialog() {
        Log.d("TvGuideHelper: showEmptyWarningDialog()");
        try {
            new AlertDialog.Builder(getContext())
                .setTitle(R.string.api_error_tvguideempty_title)
                .setMessage(R.string.api_error_tvguideempty_message)
                .setPositiveButton(R.string.buttons_close, new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TvGuideActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
        } catch (Exception e) {
            Log.d("showEmptyWarningDialog(): " + e.getMessage());
        }
    }

    private void showEmptySpaceDialog() {
        Log.d("TvGuideHelper: showEmptySpaceDialog()");
        try {
            new AlertDialog.Builder(getContext())
                .setTitle(R.string.activity_recordings)
                .setMessage(R.string.recordings_no_space)
                .setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the subscriptions screen while this activity stays open
                        // underneath; cancel only dismisses the dialog.
                        Intent intent = new Intent(getContext(), SubscriptionsActivity.class);
                        TvGuideActivity.this.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.buttons_cancel, null)
                .setCancelable(false)
                .show();
        } catch (Exception e) {
            Log.d("showEmptySpaceDialog(): " + e.getMessage());
        }
    }

    private AdapterView.OnItemClickListener mListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the tapped row position to the adapter's toggle, and does nothing before the
            // guide has loaded.
            if (mAdapter != null) mAdapter.toggle(position);
        }
    };

    private void toggleWithScroll(final int position) {
        if ( mListView != null && mAdapter != null ) {
            mAdapter.toggle(position);
            // setSelection is posted to the list's queue so it runs on a later UI-thread pass,
            // after the toggle.
            mListView.post(new Runnable() {
                public void run() {
                    mListView.setSelection(position);
                }
            });
        }
    }

    /**
     * Each message runs the listener and then schedules the next one, forming a loop that lasts
     * until stop removes the pending message.
     */
    private static class UpdateTvguide extends Handler {

        /**
         * 10 * 1000 = 10000 ms between runs.
         */
        private static final long UPDATE_INTERVAL_MS = 10 * 1000;

        private final Runnable mListener;

        public UpdateTvguide( Runnable listener ) {
            mListener = listener;
        }

        public void start() {
            removeCallbacksAndMessages(null);
            sendEmptyMessage(0);
        }

        public void stop() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            if ( mListener != null ) mListener.run();
            // Rescheduling happens even without a listener, so the loop keeps going until stop.
            sendEmptyMessageDelayed(0, UPDATE_INTERVAL_MS);
        }
    }
}
