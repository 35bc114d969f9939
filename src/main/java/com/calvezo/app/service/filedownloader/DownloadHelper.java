/*
 * Starts, queries and removes file downloads through one of two backends chosen once when the
 * class loads. The backends are the platform DownloadManager, or a bound DownloadService on
 * pre-Gingerbread or BlackBerry devices. A lazily created singleton owns the service binding and
 * is dropped whenever the SD card is unavailable. enqueue records each download in
 * DownloadScheduler under an ID hashed from URL, path and user; in DownloadManager mode it also
 * stores that manager's own ID as the secondary ID. Later queries map the app ID to the secondary
 * ID to read live status from DownloadManager, or read the scheduler record directly in legacy
 * mode.
 */
package com.calvezo.app.service.filedownloader;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.util.android.HttpClient;
import com.calvezo.app.util.FileSystemTools;
import com.calvezo.app.util.support.SupportUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadHelper
{
    /*
     * Download statuses.
     */
    public static final int STATUS_DOESNT_EXIST = -1;

    /**
     * Status codes shared by both backends; convertDownloadManagerStatus maps DownloadManager
     * statuses onto these, and anything it does not recognise becomes STATUS_DOESNT_EXIST.
     */
    public static final int STATUS_FAILED = 0;

    public static final int STATUS_PENDING = 1;

    public static final int STATUS_RUNNING = 2;

    public static final int STATUS_SUCCESSFUL = 3;

    public static final int STATUS_PAUSED = 4;

    /**
     * Evaluated once during class initialisation and must stay declared above the three fields
     * after it: their initialisers read it, and would see false if it were not yet set.
     */
    public static final boolean USE_LEGACY_DOWNLOAD_SERVICE = isUseLegacyDownloadService();

    public static final String ACTION_DOWNLOAD_COMPLETE = getActionDownloadComplete();

    public static final String ACTION_NOTIFICATION_CLICKED = getActionNotificationClicked();

    public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";

    public static final String EXTRA_DOWNLOAD_ID = getExtraDownloadId();

    /**
     * Returned by enqueue whenever an argument is null, the SD card is missing or no scheduler
     * exists.
     */
    private static final long UNDETERMINED_DOWNLOAD_ID = Long.MIN_VALUE;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile DownloadHelper mInstance = null;

    private final Context mContext;

    private DownloadService mDownloadService;

    /**
     * Set and cleared only by the connection callbacks and unbindDownloadService; binding is
     * asynchronous, so this stays false until onServiceConnected runs.
     */
    private boolean mIsDownloadServiceBound;

    private final ServiceConnection mDownloadServiceConnection;

    private static final String LOG_TAG = DownloadHelper.class.getName();

    private DownloadHelper()
    {
        mContext = CalveZoTV.getInstance();
        mDownloadServiceConnection = getDownloadServiceConnection();
        mIsDownloadServiceBound = false;
    }

    /**
     * Returns null while the SD card is unavailable and forgets any existing instance, so the
     * first call after the card returns builds a fresh one. Otherwise it uses double-checked
     * locking: the field is re-read inside the lock, so two threads racing past the first null
     * check create only one instance, and connect runs once, on the creating thread.
     */
    public static DownloadHelper getInstance()
    {
        DownloadHelper instance = mInstance;
        if (FileSystemTools.isSdCardAvailable() == false)
        {
            instance = null;
            mInstance = null;
        }
        else if (instance == null)
        {
            synchronized (DownloadHelper.class)
            {
                instance = mInstance;
                if (instance == null)
                {
                    mInstance = instance = new DownloadHelper();
                    mInstance.connect();
                }
            }
        }
        return instance;
    }

    /**
     * Only the legacy backend needs a binding; in DownloadManager mode this does nothing. The
     * bound flag turns true only once onServiceConnected has run.
     */
    public void connect()
    {
        if (USE_LEGACY_DOWNLOAD_SERVICE)
        {
            if (mIsDownloadServiceBound == false)
            {
                bindDownloadService();
            }
        }
    }

    /**
     * In legacy mode, calls setPersistant(false) on the service while it is still bound, then
     * unbinds; without a binding only the unbind step runs, and that step does nothing when not
     * bound.
     */
    public void disconnect()
    {
        if (USE_LEGACY_DOWNLOAD_SERVICE)
        {
            if (mIsDownloadServiceBound)
            {
                mDownloadService.setPersistant(false);
            }

            unbindDownloadService();
        }
    }

    /**
     * True below API 9, where DownloadManager does not exist, or when SupportUtils reports a
     * BlackBerry device.
     */
    private static boolean isUseLegacyDownloadService()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || SupportUtils.isBlackberry();
    }

    /**
     * Returns the app-side ID, computed by DownloadInfo from the normalised URL, target path and
     * current user, not the DownloadManager ID. UNDETERMINED_DOWNLOAD_ID comes back on null
     * arguments, a missing SD card or a null scheduler.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public long enqueue(String url, String downloadDirectory, String fileName)
    {
        long downloadID = UNDETERMINED_DOWNLOAD_ID;

        if (mContext == null || url == null || downloadDirectory == null || fileName == null)
        {
            Log.e(LOG_TAG, "Arguments must not be null.");
        } else if (FileSystemTools.isSdCardAvailable() == false)
        {
            Log.d(LOG_TAG, "SD card is not available.");
        } else
        {
            // Creates the folder with any missing parents before the path is handed to either
            // backend.
            File targetFolder = new File(downloadDirectory);
            if (targetFolder.exists() == false || targetFolder.isDirectory() == false)
            {
                targetFolder.mkdirs();
            }

            DownloadInfo info;
            // Normalises the URL and file name before building the path, so the stored URL, the
            // path and the hashed ID all use the normalised forms.
            url = HttpClient.getHttpConnectionString(url);
            fileName = FileSystemTools.verifyFileName(fileName);

            DownloadScheduler scheduler = DownloadScheduler.getInstance();
            if (scheduler != null)
            {
                File fileFromUrl = new File(downloadDirectory, fileName);
                String path = fileFromUrl.getPath();
                // The ID depends only on URL, path and logged-in user, so enqueuing the same file
                // again for the same user passes the same ID to addOrUpdateDownload.
                info = new DownloadInfo(url, path, STATUS_PENDING);

                downloadID = info.getId();

                // Hands the transfer to DownloadManager, which writes straight to the target file.
                // Its returned ID is stored as the secondary ID so remove and requestDownloadInfo
                // can find the system download later. The record is saved only after enqueue
                // returns, because it needs that ID.
                if (!USE_LEGACY_DOWNLOAD_SERVICE)
                {
                    Uri downloadUri = Uri.fromFile(fileFromUrl);

                    DownloadManager downloadManager = (DownloadManager) mContext
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDestinationUri(downloadUri).setTitle(fileName);

                    // The Honeycomb visibility call is covered by @TargetApi; Gingerbread devices
                    // take the older running-notification flag instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    } else
                    {
                        request.setShowRunningNotification(true);
                    }

                    info.setSecondaryId(downloadManager.enqueue(request));
                    scheduler.addOrUpdateDownload(info);
                } else
                {
                    // Records the download first, then starts DownloadService and binds to it.
                    scheduler.addOrUpdateDownload(info);
                    Intent serviceIntent = new Intent(mContext, DownloadService.class);
                    mContext.startService(serviceIntent);
                    bindDownloadService();
                }
            }
        }

        return downloadID;
    }

    /**
     * Returns the text after the last dot anywhere in the string, or an empty string for null or
     * dot-free input. For "video.mp4", lastIndexOf gives 5, so substring(6) yields "mp4"; with no
     * dot, -1 + 1 = 0 fails the > 0 test.
     */
    public static String getFileExtensionByUrl(String url)
    {
        String extension = "";
        if (url != null)
        {
            int fileExtensionBeginning = url.lastIndexOf(".") + 1;
            extension = fileExtensionBeginning > 0 ? url.substring(fileExtensionBeginning) : extension;
        }
        return extension;
    }

    /**
     * Takes app-side IDs and returns how many downloads the active backend reports as removed. The
     * result is 0 for null or empty input, a missing scheduler or a service that is not yet bound.
     * Synchronized on the helper, like the other query methods.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public synchronized int remove(long... ids)
    {
        int deletedDownloadsCount = 0;
        if (ids == null || ids.length == 0)
        {
            Log.d(LOG_TAG, "Parameter is null or empty. Download tasks deleted: " + deletedDownloadsCount);
        } else
        {
            if (!USE_LEGACY_DOWNLOAD_SERVICE)
            {
                DownloadScheduler scheduler = DownloadScheduler.getInstance();
                if (scheduler == null)
                {
                    return deletedDownloadsCount;
                }

                // DownloadManager knows only its own IDs, so each app ID is translated through the
                // scheduler record to its secondary ID; null entries in the returned list are
                // skipped.
                List<DownloadInfo> downloadInfoList = scheduler.getDownloadInfoList(ids);
                List<Long> secondaryIdsList = new ArrayList<Long>();
                for (DownloadInfo info : downloadInfoList)
                {
                    if (info != null)
                    {
                        secondaryIdsList.add(info.getSecondaryId());
                    }
                }
                if (secondaryIdsList.size() > 0)
                {
                    // DownloadManager.remove takes a long array, so the boxed list is copied into
                    // one.
                    long[] secondaryIds = new long[secondaryIdsList.size()];
                    for (int t = 0; t < secondaryIdsList.size(); t++)
                    {
                        secondaryIds[t] = secondaryIdsList.get(t);
                    }
                    DownloadManager downloadManager = (DownloadManager) mContext
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    deletedDownloadsCount = downloadManager.remove(secondaryIds);
                }

            } else
            {
                // getDownloadService returns null until the binding callback has run, so a call
                // made before then removes nothing and only starts a bind.
                DownloadService downloadService = getDownloadService();
                if (downloadService != null)
                {
                    deletedDownloadsCount = downloadService.remove(ids);
                }
            }
            Log.d(LOG_TAG, "Download tasks deleted: " + deletedDownloadsCount);
        }

        return deletedDownloadsCount;
    }

    /**
     * Maps DownloadManager's status constants one-to-one onto this class's codes; any other value
     * becomes STATUS_DOESNT_EXIST.
     */
    private int convertDownloadManagerStatus(int downloadManagerStatus)
    {
        int status;
        switch (downloadManagerStatus)
        {
        case DownloadManager.STATUS_SUCCESSFUL:
            status = STATUS_SUCCESSFUL;
            break;
        case DownloadManager.STATUS_PENDING:
            status = STATUS_PENDING;
            break;
        case DownloadManager.STATUS_RUNNING:
            status = STATUS_RUNNING;
            break;
        case DownloadManager.STATUS_PAUSED:
            status = STATUS_PAUSED;
            break;
        case DownloadManager.STATUS_FAILED:
            status = STATUS_FAILED;
            break;
        default:
            status = STATUS_DOESNT_EXIST;
        }
        return status;
    }

    /**
     * In DownloadManager mode, each row becomes a DownloadInfo built with the three-argument
     * constructor. Its ID is therefore recomputed from the row's URL, path and current user, and
     * its secondary ID is INDETERMINED_SECONDARY_ID.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public synchronized List<DownloadInfo> requestDownloadsInfo(boolean onlyActive)
    {
        List<DownloadInfo> resultList = new ArrayList<DownloadInfo>();

        if (!USE_LEGACY_DOWNLOAD_SERVICE)
        {
            DownloadManager downloadManager = (DownloadManager) mContext
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            if (onlyActive)
            {
                // DownloadManager status constants are bit flags, so OR-ing them asks only for
                // paused, pending or running rows.
                query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
            }
            Cursor downloadsCursor = downloadManager.query(query);
            while (downloadsCursor != null && downloadsCursor.moveToNext())
            {
                String filePath = null;

                int localUriColumn = downloadsCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String localUri = downloadsCursor.getString(localUriColumn);
                // When a row has no local URI, the path comes from the scheduler record looked up
                // by the row's DownloadManager ID, with the second argument true. Rows with no
                // path from either source are left out.
                if (localUri == null)
                {
                    int downloadIdColumn = downloadsCursor.getColumnIndex(DownloadManager.COLUMN_ID);
                    long downloadId = downloadsCursor.getLong(downloadIdColumn);
                    DownloadScheduler scheduler = DownloadScheduler.getInstance();
                    if (scheduler == null)
                    {
                        // Without a scheduler only this row is skipped; the loop goes on, so rows
                        // that carry a local URI are still returned.
                        continue;
                    }

                    DownloadInfo info = scheduler.getDownloadInfo(downloadId, true);
                    if (info != null)
                    {
                        filePath = info.getFilePath();
                    }
                } else
                {
                    filePath = FileSystemTools.getFilePathByUri(Uri.parse(localUri));
                }

                if (filePath != null)
                {
                    int statusColumn = downloadsCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int downloadManagerStatus = downloadsCursor.getInt(statusColumn);

                    int status = convertDownloadManagerStatus(downloadManagerStatus);

                    int urlColumn = downloadsCursor.getColumnIndex(DownloadManager.COLUMN_URI);
                    String url = downloadsCursor.getString(urlColumn);

                    resultList.add(new DownloadInfo(url, filePath, status));
                }
            }
            if (downloadsCursor != null)
            {
                downloadsCursor.close();
            }

        } else
        {
            DownloadScheduler scheduler = DownloadScheduler.getInstance();
            // Legacy mode returns the scheduler's own list, or the empty list when no scheduler
            // exists.
            resultList = scheduler != null ? scheduler.getDownloadInfoList(onlyActive) : resultList;
        }

        return resultList;
    }

    /**
     * STATUS_DOESNT_EXIST when no info is found for the ID.
     */
    public int requestDownloadStatus(long downloadID)
    {
        int status = STATUS_DOESNT_EXIST;
        DownloadInfo info = requestDownloadInfo(downloadID);
        if (info != null)
        {
            status = info.getStatus();
        }
        return status;
    }

    /**
     * Null when no info is found or it has no path.
     */
    public String requestDownloadFileName(long downloadID)
    {
        String fileName = null;
        DownloadInfo info = requestDownloadInfo(downloadID);
        if (info != null)
        {
            fileName = info.getFileName();
        }
        return fileName;
    }

    public String requestDownloadFilePath(long downloadID)
    {
        String filePath = null;
        DownloadInfo info = requestDownloadInfo(downloadID);
        if (info != null)
        {
            filePath = info.getFilePath();
        }
        return filePath;
    }

    public List<DownloadInfo> requestDownloadsInfo()
    {
        return requestDownloadsInfo(false);
    }

    /**
     * Returns null when there is no scheduler, no record for the app ID, or no DownloadManager row
     * for its secondary ID. In DownloadManager mode the record supplies only the secondary ID and
     * a fallback path. Status, URL and, when present, the local path come live from the matching
     * row. The result is freshly built, so its ID is recomputed from that URL and path and its
     * secondary ID is INDETERMINED_SECONDARY_ID.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public synchronized DownloadInfo requestDownloadInfo(long downloadID)
    {
        DownloadInfo result = null;

        Log.d("DownloadHelper", "Requesting download info. Download ID: " + downloadID);

        if (!USE_LEGACY_DOWNLOAD_SERVICE)
        {
            DownloadManager downloadManager = (DownloadManager) mContext
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();

            DownloadScheduler scheduler = DownloadScheduler.getInstance();
            if (scheduler != null)
            {
                DownloadInfo info = scheduler.getDownloadInfo(downloadID);
                if (info != null)
                {
                    query.setFilterById(info.getSecondaryId());

                    Cursor downloadsCursor = downloadManager.query(query);
                    if (downloadsCursor != null && downloadsCursor.moveToFirst())
                    {
                        int localUriColumn = downloadsCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String localUri = downloadsCursor.getString(localUriColumn);
                        String filePath = null;

                        if (localUri != null)
                        {
                            filePath = FileSystemTools.getFilePathByUri(Uri.parse(localUri));
                        } else
                        {
                            filePath = info.getFilePath();
                        }

                        int statusColumn = downloadsCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int downloadManagerStatus = downloadsCursor.getInt(statusColumn);

                        int status = convertDownloadManagerStatus(downloadManagerStatus);

                        int urlColumn = downloadsCursor.getColumnIndex(DownloadManager.COLUMN_URI);
                        String url = downloadsCursor.getString(urlColumn);

                        result = new DownloadInfo(url, filePath, status);
                    }
                    if (downloadsCursor != null)
                    {
                        downloadsCursor.close();
                    }
                }
            }

        } else
        {
            DownloadScheduler scheduler = DownloadScheduler.getInstance();
            result = scheduler != null ? scheduler.getDownloadInfo(downloadID) : null;
        }

        return result;
    }

    /**
     * Filters on the completion action of whichever backend is active, so one receiver serves
     * both; a null receiver is ignored, but context must be non-null.
     */
    public static void registerFileDownloadCompleteBroadcastReceiver(Context context,
            BroadcastReceiver receiver)
    {
        if (receiver != null)
        {
            context.registerReceiver(receiver, new IntentFilter(getActionDownloadComplete()));
        }
    }

    /**
     * The receiver must have been registered on this context, because Context.unregisterReceiver
     * throws IllegalArgumentException otherwise.
     */
    public static void unregisterFileDownloadBroadcastReceiver(Context context,
            BroadcastReceiver receiver)
    {
        if (context != null && receiver != null)
        {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Runs during static initialisation to fill ACTION_DOWNLOAD_COMPLETE, and again on each
     * register call; both read the same fixed backend flag.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getActionDownloadComplete()
    {
        String action;

        if (USE_LEGACY_DOWNLOAD_SERVICE)
        {
            action = DownloadService.ACTION_DOWNLOAD_COMPLETE;
        } else
        {
            action = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
        }

        return action;
    }

    /**
     * Same backend choice, for the action sent when a download notification is clicked.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getActionNotificationClicked()
    {
        String action;

        if (USE_LEGACY_DOWNLOAD_SERVICE)
        {
            action = DownloadService.ACTION_NOTIFICATION_CLICKED;
        } else
        {
            action = DownloadManager.ACTION_NOTIFICATION_CLICKED;
        }

        return action;
    }

    /**
     * Same backend choice, for the extra key that carries the download ID in those broadcasts.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getExtraDownloadId()
    {
        String extraDownloadId;

        if (USE_LEGACY_DOWNLOAD_SERVICE)
        {
            extraDownloadId = DownloadService.EXTRA_DOWNLOAD_ID;
        } else
        {
            extraDownloadId = DownloadManager.EXTRA_DOWNLOAD_ID;
        }

        return extraDownloadId;
    }

    /**
     * When not bound, returns null and starts a bind instead. Because bindService is asynchronous,
     * the service is available only on a later call, after onServiceConnected has set the flag.
     */
    private DownloadService getDownloadService()
    {
        if (mIsDownloadServiceBound == false)
        {
            mDownloadService = null;
            bindDownloadService();
        }

        return mDownloadService;
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the bound flag is set later by
     * the connection callback, not here.
     */
    private void bindDownloadService()
    {
        Intent intent = new Intent(mContext, DownloadService.class);
        mContext.bindService(intent, mDownloadServiceConnection, Context.BIND_AUTO_CREATE);

        Log.d(LOG_TAG, "Binding download service...");
    }

    /**
     * Clears the flag itself because onServiceDisconnected is not called for an explicit unbind.
     * The check matters because unbindService throws for a connection that is not bound.
     */
    private void unbindDownloadService()
    {
        if (mIsDownloadServiceBound)
        {
            mContext.unbindService(mDownloadServiceConnection);
            mIsDownloadServiceBound = false;
        }
    }

    private ServiceConnection getDownloadServiceConnection()
    {
        return new ServiceConnection()
        {
            // The cast requires DownloadService to return a DownloaderBinder from onBind, which
            // works only within the same process.
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                mIsDownloadServiceBound = true;
                mDownloadService = ((DownloadService.DownloaderBinder)service).getService();

                Log.d(LOG_TAG, "Download service connected...");
            }

            // Runs when the connection is lost unexpectedly; clearing both fields makes the next
            // getDownloadService call bind again.
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mIsDownloadServiceBound = false;
                mDownloadService = null;

                Log.d(LOG_TAG, "Download service disconnected...");
            }
        };
    }

    /**
     * Always true in DownloadManager mode, so the notice is never shown there. In legacy mode the
     * flag is read from private preferences under a key suffixed with API.md5 of the logged-in
     * user's email, so each user is asked once; with no user, the bare key is used.
     */
    public static boolean isUserInformedDownloadResumingIsNotPossible()
    {
        boolean result;

        if (USE_LEGACY_DOWNLOAD_SERVICE)
        {
            User user = API.getInstance().getUser();
            String preferencesKey = "message_download_resuming_not_possible" + (user != null ? API.md5(user.getEmail()) : "");
            SharedPreferences preferences = CalveZoTV.getInstance().getSharedPreferences(
                    "download_service", Context.MODE_PRIVATE);
            result = preferences.getBoolean(preferencesKey, false);
        } else
        {
            result = true;
        }

        return result;
    }

    /**
     * Must build the key exactly as the getter does; commit writes synchronously, so the value is
     * stored before this returns.
     */
    public static void setUserInformedDownloadResumingIsNotPossible(boolean value)
    {
        User user = API.getInstance().getUser();
        String preferencesKey = "message_download_resuming_not_possible" + (user != null ? API.md5(user.getEmail()) : "");
        SharedPreferences preferences = CalveZoTV.getInstance().getSharedPreferences(
                "download_service", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preferencesKey, value);
        editor.commit();
    }

    /**
     * Shows the notice only while the flag is unset, and sets the flag right after show, so
     * closing the dialog by any means counts as informed. A null listener is replaced with a
     * no-op, since either button closes the dialog by default. One listener serves both buttons,
     * and callers tell them apart by which (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void informUserInformedDownloadResumingIsNotPossible(Context context,
            DialogInterface.OnClickListener listener)
    {
        if (isUserInformedDownloadResumingIsNotPossible() == false)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(context.getText(R.string.file_download_service))
                    .setMessage(
                            context.getText(R.string.file_download_service_alert_resuming_is_not_supported))
                    .setIcon(android.R.drawable.ic_dialog_info);

            if (listener == null)
            {
                listener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                };
            }

            AlertDialog alert = builder.create();
            alert.setButton(AlertDialog.BUTTON_POSITIVE,
                    context.getText(R.string.buttons_continue), listener);
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(R.string.buttons_cancel),
                    listener);
            alert.show();
            setUserInformedDownloadResumingIsNotPossible(true);
        }
    }
}
