/*
 * Describes one media item handed to a player: its URI, title, creator, genre, art URI and UPnP
 * flag. All of these are fixed once built. They are set through the nested Builder, whose defaults
 * are "Unknown" text, no art URI and UPnP off. The start time is the only value that can change
 * after construction, through its own setter.
 */
package com.calvezo.app.mediaplayer;

import android.net.Uri;

/**
 * Describes media play source for {@link com.calvezo.app.mediaplayer.IMediaPlayer}.
 *
 */
public class DataSource {

    /**
     * String identifier assigned as default value for unknown or missing metadata values.
     */
    public static final String UNKNOWN_IDENTIFIER = "Unknown";

    private final Uri mUri;
    private final String mTitle;
    private final String mCreator;
    private final String mGenre;
    private final Uri mArtUri;
    private final boolean mUpnpEnabled;
    /**
     * Not supplied by the Builder, so it stays 0 until setStartTime is called.
     */
    private long mStartTime;

    private DataSource(Builder builder) {
        mUri = builder.uri;
        mTitle = builder.title;
        mCreator = builder.creator;
        mGenre = builder.genre;
        mArtUri = builder.artUri;
        mUpnpEnabled = builder.upnpEnabled;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCreator() {
        return mCreator;
    }

    public String getGenre() {
        return mGenre;
    }

    public Uri getArtUri() {
        return mArtUri;
    }

    public boolean isUpnpEnabled() {
        return mUpnpEnabled;
    }
    
    public long getStartTime() {
        return mStartTime;
    }
    
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * The start time is left out of this text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("URI: ").append(mUri)
               .append(", ").append("title: ").append(mTitle)
               .append(", ").append("creator: ").append(mCreator)
               .append(", ").append("genre: ").append(mGenre)
               .append(", ").append("art URI: ").append(mArtUri)
               .append(", ").append("UPnP status: ").append(mUpnpEnabled ? "enabled" : "disabled");
        return builder.toString();
    }

    public static class Builder {

        private Uri uri;
        /**
         * These defaults last only until a setter is called; passing null to a setter stores null,
         * not the "Unknown" value.
         */
        private String title = UNKNOWN_IDENTIFIER;
        private String creator = UNKNOWN_IDENTIFIER;
        private String genre = UNKNOWN_IDENTIFIER;
        private Uri artUri = null;
        private boolean upnpEnabled = false;

        /**
         * The URI is the one value that has no default.
         */
        public Builder(Uri uri) {
            this.uri = uri;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCreator(String creator) {
            this.creator = creator;
            return this;
        }

        public Builder setGenre(String genre) {
            this.genre = genre;
            return this;
        }

        public Builder setArtUri(Uri artUri) {
            this.artUri = artUri;
            return this;
        }

        public Builder setUpnpEnabled(boolean upnpEnabled) {
            this.upnpEnabled = upnpEnabled;
            return this;
        }

        /**
         * Each call creates a new DataSource from the builder's current values, so later setter
         * calls on the same builder do not change sources already built.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }
}
