/*
 * Describes one download: an app-side ID, an optional DownloadManager ID, the URL, the target path
 * and a status code. The two- and three-argument constructors hash the normalised URL, the path
 * and the current user's email hash into the ID, so the same URL, path and user give the same key.
 * The five-argument and record constructors keep a given ID. The state checks and deletion combine
 * the file on disk with DownloadScheduler and DownloadHelper lookups by that ID. It is Parcelable,
 * writing and reading its five fields in a fixed order.
 */
package com.calvezo.app.service.filedownloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.util.android.HttpClient;

import java.io.File;

public class DownloadInfo implements Parcelable
{
    /**
     * Marks that no DownloadManager ID has been assigned; the shorter constructors start from it,
     * and DownloadHelper.enqueue replaces it in DownloadManager mode.
     */
    public static final long INDETERMINED_SECONDARY_ID = -1;

    private long id;

    private String url;

    private String filePath;

    private int status;

    private long secondaryId;

    /**
     * Keeps the given ID as is, so objects rebuilt from scheduler records keep their key; only the
     * URL is normalised here.
     */
    public DownloadInfo(long id, long secondaryId, String url, String filePath, int status)
    {
        this.id = id;
        this.secondaryId = secondaryId;
        this.url = HttpClient.getHttpConnectionString(url);
        this.filePath = filePath;
        this.status = status;
    }

    public DownloadInfo(String url, String filePath, int status)
    {
        // The hash uses the normalised URL, the same form the delegated constructor stores, and
        // whichever user is logged in at construction time.
        this(generateId(HttpClient.getHttpConnectionString(url), filePath), INDETERMINED_SECONDARY_ID, url, filePath, status);
    }

    public DownloadInfo(String url, String filePath)
    {
        this(url, filePath, DownloadHelper.STATUS_DOESNT_EXIST);
    }

    public DownloadInfo(DownloadSchedulerRecord record)
    {
        this(record.getId(), record.getSecondaryId(), record.getUrl(), record.getFilePath(), record
                .getStatus());
    }

    private static String getUserLoginHash(User user)
    {
        return user != null ? API.md5(user.getEmail()) : null;
    }

    /**
     * Needs both the file on disk and a scheduler record for this ID whose status is
     * STATUS_SUCCESSFUL. This object's own status field is not consulted, and a missing scheduler
     * yields false.
     */
    public boolean isDownloaded()
    {
        boolean isDownloaded = false;

        File destinationFile = new File(filePath);
        if (destinationFile.exists())
        {
            DownloadScheduler downloadScheduler = DownloadScheduler.getInstance();
            if (downloadScheduler != null)
            {
                DownloadInfo info = downloadScheduler.getDownloadInfo(getId());
                if (info != null && info.getStatus() == DownloadHelper.STATUS_SUCCESSFUL)
                {
                    isDownloaded = true;
                }
            }
        }

        return isDownloaded;
    }

    /**
     * Asks DownloadHelper for live status and counts paused, pending and running as in progress.
     * The result is false when already downloaded, or when there is no helper because the SD card
     * is unavailable.
     */
    public boolean isDownloadInProgress()
    {
        boolean result = false;

        if (isDownloaded() == false)
        {
            DownloadHelper helper = DownloadHelper.getInstance();
            if (helper != null)
            {
                int status = helper.requestDownloadStatus(id);
                if (status == DownloadHelper.STATUS_PAUSED
                        || status == DownloadHelper.STATUS_PENDING
                        || status == DownloadHelper.STATUS_RUNNING)
                {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Returns true when nothing needs deleting from disk. A finished or broken download has its
     * file deleted first, and its scheduler record is removed only after that succeeds; a
     * read-only or undeletable file returns false and keeps its record. Any other download only
     * loses its scheduler record.
     */
    public boolean deleteDownload()
    {
        boolean isDeleted = true;

        if (isDownloaded() || isDownloadBroken())
        {
            File file = new File(filePath);
            if (file.canWrite())
            {
                isDeleted = file.delete();
                if (isDeleted)
                {
                    DownloadScheduler downloadScheduler = DownloadScheduler.getInstance();
                    if (downloadScheduler != null)
                    {
                        downloadScheduler.deleteDownload(getId());
                    }
                }
            }
            else
            {
                isDeleted = false;
            }
        }
        else
        {
            DownloadScheduler downloadScheduler = DownloadScheduler.getInstance();
            if (downloadScheduler != null)
            {
                downloadScheduler.deleteDownload(getId());
            }
        }

        return isDeleted;
    }

    /**
     * A file exists on disk, yet the download is neither recorded as successful nor reported
     * active; isDownloadInProgress repeats the isDownloaded check internally.
     */
    public boolean isDownloadBroken()
    {
        boolean destinationFileExist = filePath != null && new File(filePath).exists();

        return destinationFileExist && (isDownloaded() == false) && (isDownloadInProgress() == false);
    }

    /**
     * Concatenates URL, path and the user's email hash, skipping any that are null, so with nobody
     * logged in the ID comes from URL and path alone.
     */
    private static long generateId(String url, String filePath)
    {
        StringBuilder builder = new StringBuilder();
        if (url != null)
        {
            builder.append(url);
        }
        if (filePath != null)
        {
            builder.append(filePath);
        }

        User user = API.getInstance().getUser();
        String userHash = getUserLoginHash(user);
        if (userHash != null)
        {
            builder.append(userHash);
        }

        return getLongFromString(builder.toString());
    }

    /**
     * A polynomial hash with multiplier 31, as in String.hashCode, but kept in a long and started
     * from a fixed seed; overflow wraps silently. For "a" (char 97): 31 × 1125899906842597 + 97 =
     * 34902897112120604.
     */
    private static long getLongFromString(String input)
    {
        long hash = 1125899906842597L;
        int length = input.length();

        for (int i = 0; i < length; i++)
        {
            hash = 31 * hash + input.charAt(i);
        }

        return hash;

    }

    public long getId()
    {
        return id;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * Last path segment, for example "clip.mp4" from "/sdcard/dl/clip.mp4"; null when no path is
     * set.
     */
    public String getFileName()
    {
        String fileName = null;
        String path = getFilePath();
        if (path != null)
        {
            File file = new File(path);
            fileName = file.getName();
        }
        return fileName;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public long getSecondaryId()
    {
        return secondaryId;
    }

    public void setSecondaryId(long secondaryId)
    {
        this.secondaryId = secondaryId;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(getId()).append(" Secondary ID: ").append(getSecondaryId())
                .append(" URL: ").append(getUrl()).append(" File path: ").append(getFilePath())
                .append(" Status: ").append(getStatus());

        return sb.toString();
    }

    /**
     * Used by CREATOR; every field comes from readFromParcel.
     */
    public DownloadInfo(Parcel parcel) throws IllegalArgumentException
    {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(getId());
        dest.writeLong(getSecondaryId());
        dest.writeString(getUrl());
        dest.writeString(getFilePath());
        dest.writeInt(getStatus());
    }

    /**
     * Must read in the order writeToParcel writes: ID, secondary ID, URL, path, status. setUrl
     * stores the URL without normalising it.
     */
    public void readFromParcel(Parcel source)
    {
        id = source.readLong();
        setSecondaryId(source.readLong());
        setUrl(source.readString());
        setFilePath(source.readString());
        setStatus(source.readInt());
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>()
    {
        @Override
        public DownloadInfo createFromParcel(Parcel in)
        {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size)
        {
            return new DownloadInfo[size];
        }
    };

    /**
     * Copies a Parcelable array into a typed one; System.arraycopy throws ArrayStoreException if
     * any element is not a DownloadInfo, and null input returns null.
     */
    public static DownloadInfo[] toDownloadInfo(Parcelable[] source)
    {
        DownloadInfo[] dp = null;
        if (source != null)
        {
            dp = new DownloadInfo[source.length];
            System.arraycopy(source, 0, dp, 0, source.length);
        }
        return dp;
    }
}
