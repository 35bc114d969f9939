/*
 * Backs a list of DVR recordings in which each row shows the channel title and logo, start time,
 * program, duration and status, plus a download button and a remove button. getView inflates or
 * reuses rows through a view holder and writes the row's position into the id TextView. The click
 * handlers and decorateDownloadButton later read that text back through getDvrByLayout to find the
 * recording. The download icon is chosen on a background task, and the button's tag marks which
 * recording it is being decorated for so that stale results are dropped. Download clicks pass two
 * notice dialogs and several checks before the file is enqueued; remove clicks let the user delete
 * the recording from the server, the device or both.
 */
package com.calvezo.app.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.Dvr;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.localrecordings.DvrDatabaseHelper;
import com.calvezo.app.service.filedownloader.DownloadHelper;
import com.calvezo.app.util.DvrLoader;
import com.calvezo.app.util.FileSystemTools;
import com.calvezo.app.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class RecordingsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Dvr> mData;
    private DvrLoader mDvrLoader;
    private final ImageLoader mImageLoader;
    private final DisplayImageOptions mDisplayImageOptions;

    private Drawable mDrawableDownloadComplete;
    private Drawable mDrawableDownloadInProgress;
    private Drawable mDrawableDownloadBroken;
    private Drawable mDrawableStartDownload;
    private Drawable mDrawableDvrStatusSuccessful;
    private Drawable mDrawableDvrStatusProcessing;
	/**
	 * Shown after a stop is confirmed when the legacy download service is off. It is closed by its
	 * own button or by the next decorateDownloadButton call that finds the recording not
	 * downloaded.
	 */
	private ProgressDialog mCancellingDownloadDialog;

    /**
     * Caches a row's child views so a recycled row is not searched again; any of them may be null
     * if the layout lacks it, and each use checks for that.
     */
    static class RecordingsViewHolder {
        public TextView dvrId;
        public TextView channelName;
        public ImageView logoImg;
        public ImageButton downloadImg;
        public ImageButton removeImg;
        public TextView startTime;
        public TextView programName;
        public TextView duration;
        public TextView status;
    }

    /**
     * The list is kept by reference, so the remove listener's mData.remove calls change the
     * caller's list directly.
     */
    public RecordingsAdapter(Context context, List<Dvr> data) {
        super();

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;
        mImageLoader = ImageLoaderUtils.getInstance(context);
        mDisplayImageOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.channels_list_item_logo);
        mDvrLoader = new DvrLoader();

        initDownloadStatusDrawables();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a recording is removed from the list.
        return position;
    }

    public int getItemPosition(Dvr dvr) {
        // Returns -1 for a null argument or a recording not in the list; matching uses Dvr
        // equality.
        return dvr == null ? -1 : mData.indexOf(dvr);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows that cannot be shown (no recording, no channel id, unknown channel) get an empty
        // invisible FrameLayout, so the list still receives a view for that position.
        View view;
        FrameLayout tmpView = new FrameLayout(mContext);
        tmpView.setVisibility(View.GONE);
        view = tmpView;

        Dvr dvr = (Dvr) getItem(position);
        if (dvr == null) {
            Log.d("Dvr not found for: " + position);
            return view;
        }

        int channelId = dvr.getChannelId();
        if (dvr.getChannelId() <= 0) {
            Log.d("Dvr not have channel id: " + dvr.getId());
            return view;
        }
        
		Channel channel = CalveZoTV.getChannel(channelId);
		if (channel == null) {
            Log.d("Dvr not have channel: " + channelId + " (" + dvr.getId() + ")");
			return view;
		}

        // A recycled FrameLayout can only be one of those placeholders and has no holder tag, so
        // it is dropped and a real row is inflated instead; a null convertView also leads to
        // inflation.
        if ((convertView != null) && convertView instanceof FrameLayout) {
            Log.d("Layout skip...");
            view = null;
        } else {
            view = convertView;
        }

        final RecordingsViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.recordings_list_item, parent, false);
            holder = new RecordingsViewHolder();
            holder.dvrId = (TextView) view.findViewById(R.id.recordings_list_item_id);
            holder.channelName = (TextView) view.findViewById(R.id.recordings_list_item_title);
            holder.logoImg = (ImageView) view.findViewById(R.id.recordings_list_item_logo);
            holder.downloadImg = (ImageButton) view.findViewById(R.id.recordings_list_item_download);
            holder.removeImg = (ImageButton) view.findViewById(R.id.recordings_list_item_remove);
            holder.startTime = (TextView) view.findViewById(R.id.recordings_list_item_starttime);
            holder.programName = (TextView) view.findViewById(R.id.recordings_list_item_program);
            holder.duration = (TextView) view.findViewById(R.id.recordings_list_item_duration);
            holder.status = (TextView) view.findViewById(R.id.recordings_list_item_status);

            if (holder.downloadImg != null) {
                holder.downloadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's grandparent is expected to be the row LinearLayout, and the
                        // position is read from it at click time, so a recycled row resolves to
                        // the recording it currently shows.
                        Dvr dvr = getDvrByLayout((View) v.getParent().getParent());
                        if (dvr != null) {
                            onDownloadClick(dvr, holder.downloadImg);
                        }
                    }
                });
            }

            if (holder.removeImg != null) {
                holder.removeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dvr dvr = getDvrByLayout((View) v.getParent().getParent());
                        if (dvr != null) {
                            // The download button is passed along so its icon can be refreshed
                            // after a local copy is deleted.
                            onRemoveClick(dvr, holder.downloadImg);
                        }
                    }
                });
            }

            view.setTag(holder);
        } else {
            holder = (RecordingsViewHolder) view.getTag();
        }

        // Order matters here: decorateDownloadButton finds the recording through the position text
        // that bindData has just written.
        bindData(holder, position, dvr, channel);

        decorateDownloadButton(holder.downloadImg);

        decorateStatusView(holder.status, dvr);

        return view;
    }

    private void bindData(RecordingsViewHolder holder, int position, Dvr dvr, Channel channel) {
        if (holder.dvrId != null) {
            // This text is the only link from a row back to its recording; for example, "3" makes
            // getDvrByLayout return getItem(3).
            holder.dvrId.setText(Integer.toString(position));
        }

        if (holder.channelName != null) {
            holder.channelName.setText(channel.getTitle());
        }

        if (holder.logoImg != null) {
            String logoUrl = channel.getLogo();

            // No image request is made for an empty logo URL.
            if (logoUrl.length() > 0) {
                mImageLoader.displayImage(logoUrl, holder.logoImg, mDisplayImageOptions);
            }
        }

        if (holder.startTime != null) {
            holder.startTime.setText(dvr.getStarttimeString());
        }

        if (holder.programName != null) {
            holder.programName.setText(dvr.getTitle());
        }

        if (holder.duration != null) {
            holder.duration.setText(dvr.getDuration());
        }

        if (holder.status != null) {
            // The status is shown upper-cased using the device's default locale.
            holder.status.setText(dvr.getStatus().toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Any failure is caught and leaves the position at -1, which yields null: for example, a view
     * that is not a LinearLayout, a missing id view, or text that is not a number.
     */
    private Dvr getDvrByLayout(View view) {
        int position = -1;

        try {
            LinearLayout row = (LinearLayout) view;
            TextView positionView = (TextView) row.findViewById(R.id.recordings_list_item_id);
            String sPosition = positionView.getText().toString();
            position = Integer.parseInt(sPosition);
        } catch (Exception ex) {
            Log.d("RecordingsAdapter: Cant get dvr from layout");
        }

        if (position < 0) {
            return null;
        } else {
            Object item = getItem(position);
            return (item == null) ? null : (Dvr) item;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void decorateStatusView(TextView statusView, Dvr dvr) {
        if ((statusView == null) || (dvr == null)) {
            return;
        }

        Drawable drawStatus = null;
        int itemColor = 0;

        // Only STATUS_RECORDED gets the successful background and color; every other status code
        // is shown as processing.
        if ((dvr.getStatusCode() == Dvr.Status.STATUS_RECORDED.getCode())) {
            drawStatus = mDrawableDvrStatusSuccessful;
            itemColor = mContext.getResources().getColor(R.color.recordings_list_status_item_successful);
        } else {
            drawStatus = mDrawableDvrStatusProcessing;
            itemColor = mContext.getResources().getColor(R.color.recordings_list_status_item_processing);
        }

        // setBackground exists only from Jelly Bean, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            statusView.setBackgroundDrawable(drawStatus);
        } else {
            statusView.setBackground(drawStatus);
        }

        statusView.setTextColor(itemColor);
    }

    /**
     * Chooses the download icon in doInBackground and applies it in onPostExecute, but only if the
     * button is still tagged with the same recording.
     */
    private class DownloadButtonDecorator extends AsyncTask<Dvr, Void, Drawable> {

        private ImageButton btn;
        private Dvr dvr;

        public DownloadButtonDecorator(ImageButton btn, Dvr dvr) {
            this.btn = btn;
            this.dvr = dvr;
        }

        @Override
        protected Drawable doInBackground(Dvr... dvrs) {
            Dvr dvr = dvrs[0];
            if (dvr == null) {
                // A null recording gets the plain start-download icon.
                return mDrawableStartDownload;
            }

            // Recordings that are not recorded get null, and onPostExecute then leaves the button
            // invisible.
            if (dvr.getStatusCode() != Dvr.Status.STATUS_RECORDED.getCode()) {
                return null;
            }

            Drawable d = mDrawableStartDownload;

            // Precedence is downloaded, then broken (checked only with the legacy download
            // service), then in progress; otherwise the start icon is kept.
            if (dvr.getDownloadInfo().isDownloaded()) {
                d = mDrawableDownloadComplete;
            } else if (DownloadHelper.USE_LEGACY_DOWNLOAD_SERVICE && dvr.getDownloadInfo().isDownloadBroken()) {
                d = mDrawableDownloadBroken;
            } else if (dvr.getDownloadInfo().isDownloadInProgress()) {
                d = mDrawableDownloadInProgress;
            }

            return d;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // The tag is compared by identity and then cleared, so a later decorate call for the
            // same recording starts a fresh task.
            if (btn != null && btn.getTag() == dvr) {
                btn.setTag(null);
                if (drawable != null) {
                    btn.setVisibility(View.VISIBLE);
                }
                btn.setImageDrawable(drawable);
                // A finished download disables the button; any other icon re-enables it.
                if (drawable == mDrawableDownloadComplete) {
                    btn.setEnabled(false);
                } else {
                    btn.setEnabled(true);
                }
            }
        }
    }

    public void decorateDownloadButton(ImageButton imgButtonDownload) {
        if (imgButtonDownload == null) {
            return;
        }

        Dvr dvr = getDvrByLayout((View) (imgButtonDownload.getParent().getParent()));
        if (dvr == null) {
            return;
        }

		// The cancelling dialog is dismissed once the recording's download info reports no
		// finished download.
		if ((mCancellingDownloadDialog != null) && (dvr.getDownloadInfo() != null) && (!dvr.getDownloadInfo().isDownloaded())) {
			mCancellingDownloadDialog.dismiss();
			mCancellingDownloadDialog = null;
		}

        // The button stays hidden until the task makes it visible with a non-null icon.
        imgButtonDownload.setVisibility(View.INVISIBLE);
        // the tag is the recording the button is decorated for: a pending task for another recording leaves it alone
        Object pendingDvr = imgButtonDownload.getTag();
        imgButtonDownload.setTag(dvr);

        // Local recordings never get a task. For example, the first call finds the tag null, sets
        // it to the recording and starts a task; a second call before the task finishes sees
        // pendingDvr == dvr and returns, and onPostExecute clears the tag.
        if (dvr.isLocal() || pendingDvr == dvr) {
            return;
        }

        DownloadButtonDecorator task = new DownloadButtonDecorator(imgButtonDownload, dvr);
        task.execute(dvr);
    }

    public Dvr getDvrByDownloadId(long downloadId) {
        // A download id of -1 means no download, so it never matches; otherwise the first
        // recording with that id is returned.
        if ((mData == null) || (downloadId == -1)) {
            return null;
        }

        for (Dvr dvr : mData) {
            if ((dvr != null) && (dvr.getDownloadInfo() != null) && (dvr.getDownloadInfo().getId() == downloadId)) {
                return dvr;
            }
        }

        return null;
    }

    public void onDownloadClick(final Dvr dvr, final ImageButton imgButtonDownload) {
        // A positive answer to this notice calls the method again so the rest of the checks run;
        // any other answer sets the flag back to false.
        if (!Dvr.isUserInformedLocalRecordingMightNotBeSupported()) {
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        onDownloadClick(dvr, imgButtonDownload);
                    } else {
                        Dvr.setUserInformedLocalRecordingMightNotBeSupported(false);
                    }
                }
            };
            Dvr.informUserLocalRecordingMightNotBeSupported(mContext, confirmListener);
            return;
        }

        // The second notice works the same way as the first and is handled only after the first
        // has been passed.
        if (!DownloadHelper.isUserInformedDownloadResumingIsNotPossible()) {
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        onDownloadClick(dvr, imgButtonDownload);
                    } else {
                        DownloadHelper.setUserInformedDownloadResumingIsNotPossible(false);
                    }
                }
            };
            DownloadHelper.informUserInformedDownloadResumingIsNotPossible(mContext, confirmListener);
            return;
        }

        // A click while a download is running offers to stop it instead of starting another.
        if (dvr.getDownloadInfo().isDownloadInProgress()) {
            stopDownload(dvr, imgButtonDownload);
            return;
        }

        if (dvr.getStatusCode() != Dvr.Status.STATUS_RECORDED.getCode()) {
            Toast.makeText(mContext, R.string.recordings_notrecorded, Toast.LENGTH_LONG).show();
            return;
        }

        if (!FileSystemTools.isSdCardAvailable()) {
            Toast.makeText(mContext, R.string.recordings_cannot_download_no_external_storage, Toast.LENGTH_LONG).show();
            return;
        }

        // An existing download is not fetched again; only the button is refreshed.
        if (dvr.getDownloadInfo().isDownloaded()) {
            Toast.makeText(mContext, R.string.recordings_download_already_exists, Toast.LENGTH_LONG).show();
            decorateDownloadButton(imgButtonDownload);
            return;
        }

        // A broken partial download is deleted so the download restarts from scratch.
        if (dvr.getDownloadInfo().isDownloadBroken()) {
            Toast.makeText(mContext, R.string.recordings_download_restarting_download, Toast.LENGTH_LONG).show();
            dvr.deleteDownload();
        }

        String url = dvr.getDownloadUrl();

        if (url == null) {
            Toast.makeText(mContext, R.string.recordings_cannot_download, Toast.LENGTH_LONG).show();
        } else {
            DownloadHelper downloadService = DownloadHelper.getInstance();

            if (downloadService != null) {
                DvrDatabaseHelper dvrDatabaseHelper = DvrDatabaseHelper.getInstance(mContext);

                if (dvrDatabaseHelper == null) {
                    Toast.makeText(mContext, R.string.recordings_cannot_download, Toast.LENGTH_LONG).show();
                } else {
                    // The recording is stored in the local database before the file is enqueued
                    // into the download directory.
                    dvrDatabaseHelper.addDvr(API.getInstance().getUser(), dvr);

                    String fname = dvr.getDownloadFileName();
                    downloadService.enqueue(url, Dvr.getDownloadDir(), fname);
                }
            } else {
                Toast.makeText(mContext, R.string.recordings_cannot_download, Toast.LENGTH_LONG).show();
            }
        }

        // Every path that reaches this point redecorates the button, including the paths that
        // failed.
        decorateDownloadButton(imgButtonDownload);
    }

    /**
     * The same listener is attached to both buttons, and only the positive button acts.
     */
    private void stopDownload(final Dvr dvr, final ImageButton imgButtonDownload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
            .setTitle(mContext.getText(R.string.file_download_service_stop_download))
            .setMessage(mContext.getText(R.string.file_download_service_stop_download_confirm_message));

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }

                long id = dvr.getDownloadInfo().getId();
                // An id of -1 means no download is known, so nothing is removed.
                if (id == -1) {
                    return;
                }

                DownloadHelper download = DownloadHelper.getInstance();
                if (download == null) {
                    return;
                }

                download.remove(id);
                decorateDownloadButton(imgButtonDownload);

				// show "downloading is being cancelled..." dialog
				if (!DownloadHelper.USE_LEGACY_DOWNLOAD_SERVICE) {
					mCancellingDownloadDialog = new ProgressDialog(mContext);
					mCancellingDownloadDialog.setTitle(mContext.getText(R.string.activity_recordings));
					mCancellingDownloadDialog.setMessage(mContext.getText(R.string.file_download_service_stopping_download));

					mCancellingDownloadDialog.setCancelable(true);
					mCancellingDownloadDialog.setCanceledOnTouchOutside(false);

					mCancellingDownloadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						mContext.getText(R.string.buttons_in_background),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (mCancellingDownloadDialog!= null) {
									mCancellingDownloadDialog.dismiss();
									mCancellingDownloadDialog = null;
								}
							}
						});

					mCancellingDownloadDialog.show();
				}
            }
        };

        AlertDialog alert = builder.create();

        alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getText(R.string.buttons_stop), confirmListener);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(R.string.buttons_close), confirmListener);

        alert.show();
    }

    /**
     * A recording that is still downloading is offered a stop dialog instead of removal.
     */
    public void onRemoveClick(final Dvr dvr, final ImageButton downloadButton) {
        if (dvr.getDownloadInfo().isDownloadInProgress()) {
            stopDownload(dvr, downloadButton);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
            .setTitle(mContext.getText(R.string.activity_recordings))
            .setIcon(android.R.drawable.ic_dialog_alert);

        CharSequence okButtonTitle;

        // A remote recording with a downloaded or broken copy gets a choice list with entry 0
        // preselected; any other recording gets a plain yes/cancel question.
        if ((dvr.getDownloadInfo().isDownloaded() || dvr.getDownloadInfo().isDownloadBroken()) && !dvr.isLocal()) {
            builder.setSingleChoiceItems(R.array.recordings_deletion_options, 0, null);
            okButtonTitle = mContext.getText(R.string.buttons_delete);
        } else {
            builder.setMessage(mContext.getText(R.string.recordings_confirm_recording_removal));
            okButtonTitle = mContext.getText(R.string.buttons_yes);
        }

        DialogInterface.OnClickListener confirmListener = new OnRecordingRemoveConfirmListener(dvr, downloadButton);

        AlertDialog alert = builder.create();

        alert.setButton(DialogInterface.BUTTON_POSITIVE, okButtonTitle, confirmListener);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(R.string.buttons_cancel), confirmListener);

        alert.show();
    }

    private class OnRecordingRemoveConfirmListener implements DialogInterface.OnClickListener {

        private Dvr dvr;
        private ImageButton downloadButton;

        public OnRecordingRemoveConfirmListener(Dvr dvr, ImageButton downloadButton) {
            this.dvr = dvr;
            this.downloadButton = downloadButton;
        }

        /**
         * Deletes any local copy, reporting a failure, and deletes the server recording unless the
         * recording is local-only. If the download info still reports a downloaded or broken copy
         * afterwards, the row stays as a local recording; otherwise the row leaves the list.
         */
        private void removeRecordingFromServerAndDevice() {
            if (dvr.getDownloadInfo().isDownloaded() || dvr.getDownloadInfo().isDownloadBroken() || dvr.isLocal()) {
                if (!dvr.deleteDownload()) {
                    Toast.makeText(mContext, mContext.getText(R.string.recordings_failed_to_remove_local_copy), Toast.LENGTH_LONG).show();
                }
            }

            if (!dvr.isLocal()) {
                int id = dvr.getId();
                mDvrLoader.remove(id);
            }

            if (dvr.getDownloadInfo().isDownloaded() || dvr.getDownloadInfo().isDownloadBroken()) {
                dvr.setLocal(true);
                decorateDownloadButton(downloadButton);
            } else {
                dvr.deleteDownload();
                mData.remove(dvr);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes only the server recording; a downloaded or broken copy keeps the row alive as a
         * local recording.
         */
        private void removeRecordingFromServer() {
            int id = dvr.getId();
            mDvrLoader.remove(id);

            if (dvr.getDownloadInfo().isDownloaded() || dvr.getDownloadInfo().isDownloadBroken()) {
                dvr.setLocal(true);
                decorateDownloadButton(downloadButton);
            } else {
                dvr.deleteDownload();
                mData.remove(dvr);
                notifyDataSetChanged();
            }
        }

        // remove _only_ local (downloaded recording)
        private void removeRecordingFromDevice() {
            // If deletion succeeds, a local-only recording leaves the list, while a server
            // recording stays and gets its button redecorated.
            if (dvr.getDownloadInfo().isDownloaded() || dvr.getDownloadInfo().isDownloadBroken() || dvr.isLocal()) {
                if (dvr.deleteDownload()) {
                    if (dvr.isLocal()) {
                        mData.remove(dvr);
                        notifyDataSetChanged();
                    } else {
                        decorateDownloadButton(downloadButton);
                    }
                } else {
                    Toast.makeText(mContext, mContext.getText(R.string.recordings_failed_to_remove_local_copy), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }

            // A dialog built with setMessage has no list, which is treated as choosing removal
            // from both the server and the device.
            ListView lv = ((AlertDialog) dialog).getListView();
            if (lv == null) {
                removeRecordingFromServerAndDevice();
            } else {
                switch (lv.getCheckedItemPosition()) {
                    case 0: // remove from server and local
                        removeRecordingFromServerAndDevice();
                        break;
                    case 1: // remove from server
                        removeRecordingFromServer();
                        break;
                    case 2: // remove from local
                        removeRecordingFromDevice();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Loaded once and shared by all rows; onPostExecute compares drawables by identity with
     * mDrawableDownloadComplete, so these must stay the same instances.
     */
    private void initDownloadStatusDrawables() {
        mDrawableDownloadComplete = mContext.getResources().getDrawable(R.drawable.recordings_list_item_dowload_completed);
        mDrawableDownloadInProgress = mContext.getResources().getDrawable(R.drawable.recordings_list_item_download_processing);
        mDrawableDownloadBroken = mContext.getResources().getDrawable(R.drawable.recordings_list_item_dowload_broken);
        mDrawableStartDownload = mContext.getResources().getDrawable(R.drawable.recordings_list_item_download_btn);
        mDrawableDvrStatusSuccessful = mContext.getResources().getDrawable(R.drawable.recordings_list_item_status_background_successful);
        mDrawableDvrStatusProcessing = mContext.getResources().getDrawable(R.drawable.recordings_list_item_status_background_processing);
    }
}
