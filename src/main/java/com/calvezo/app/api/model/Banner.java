/*
 * Describes one ad banner slot by type, id and size. Instances come only from makeBanner, which
 * returns null instead of an object for unusable input. BannerType maps between hyphenated
 * lowercase text and enum names.
 */
package com.calvezo.app.api.model;

import android.text.TextUtils;

import java.util.Locale;

public class Banner {
    private BannerType mType;
    private String mId;
    private int mWidth;
    private int mHeight;

    private Banner() {
    }

    public static Banner makeBanner(String type, String id, int width, int height) {
        // A null or empty type or id gives null.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            return null;
        }
        Banner banner = new Banner();
        try {
            // An unknown type name makes valueOf throw, and the catch below turns that into a null
            // result.
            banner.mType = BannerType.fromString(type);
            // A zero or negative width, like the height below, is stored as -1.
            width = (width <= 0 ? -1 : width);
        } catch (Exception e) {
            return null;
        }
        height = (height <= 0 ? -1 : height);
        banner.mId = id;
        banner.mWidth = width;
        banner.mHeight = height;
        return banner;
    }

    public BannerType getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return "Banner: " + getId() + " [type: " + getType().toString() + "]";
    }

    public enum BannerType {
        HEADER,
        FOOTER,
        CHANNELS_TOP,
        FULLSCREEN;

        @Override
        public String toString() {
            // CHANNELS_TOP becomes "channels-top"; fromString reverses this and ignores case.
            return name().replace("_", "-").toLowerCase(Locale.US);
        }

        public static BannerType fromString(String bannerType) {
            return BannerType.valueOf(bannerType.replace("-", "_").toUpperCase(Locale.US));
        }
    }
}
