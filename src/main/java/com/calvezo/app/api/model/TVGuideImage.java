package com.calvezo.app.api.model;

import android.text.TextUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class TVGuideImage {
    private String mUrl;
    private TVGuideImageType mType;
    private int mWidth;
    private int mHeight;
    private String mCopyright;

    public static class Builder {
        private final TVGuideImage mImage;

        /**
         * Fails at once with IllegalArgumentException when url is null or empty, through the
         * private constructor's check.
         */
        public Builder(String url) {
            mImage = new TVGuideImage(url);
        }

        public Builder setType(TVGuideImageType type) {
            if (type != null) {
                mImage.setType(type);
            } else {
                mImage.setType(TVGuideImageType.UNKNOWN);
            }
            return this;
        }

        /**
         * Maps a numeric id through TVGuideImageType.get, so an unrecognised id such as 7 becomes
         * UNKNOWN rather than null.
         */
        public Builder setType(int type) {
            mImage.setType(TVGuideImageType.get(type));
            return this;
        }

        public Builder setSize(int width, int height) {
            mImage.setWidth(width);
            mImage.setHeight(height);
            return this;
        }

        public Builder setCopyright(String copyright) {
            mImage.setCopyright(copyright);
            return this;
        }

        /**
         * Returns the same wrapped instance on every call, so setters called after build still
         * change that image. Without a setSize call with positive values, width and height stay 0
         * and this throws.
         */
        public TVGuideImage build() {
            if (mImage.getType() == null) {
                mImage.setType(TVGuideImageType.UNKNOWN);
            }

            if (mImage.getWidth() <= 0 || mImage.getHeight() <= 0) {
                throw new IllegalArgumentException("TvGuide image width/height has invalid value");
            }
            return mImage;
        }
    }

    public static enum TVGuideImageType {
        UNKNOWN(0x00),
        LOGO(0x01),
        POSTER(0x02),
        SCREENSHOT(0x03);

        /**
         * Filled once when the enum class initialises, after the constants exist, and maps each id
         * to its constant, for example 2 to POSTER.
         */
        private static final Map<Integer, TVGuideImageType> mTypes = new HashMap<Integer, TVGuideImageType>() {{
            final EnumSet<TVGuideImageType> allTypes = EnumSet.allOf(TVGuideImageType.class);
            for (final TVGuideImageType type : allTypes) {
                put(type.mId, type);
            }
        }};

        public static TVGuideImageType get(final int id) {
            TVGuideImageType type = mTypes.get(id);
            return type == null ? UNKNOWN : type;
        }

        private final int mId;

        TVGuideImageType(final int id) {
            mId = id;
        }
    }

    private TVGuideImage(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("TvGuide image url cannot be empty.");
        }
        this.mUrl = url;
    }

    public TVGuideImageType getType() {
        return mType;
    }

    private void setType(TVGuideImageType type) {
        this.mType = type;
    }

    public int getWidth() {
        return mWidth;
    }

    private void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    private void setHeight(int height) {
        this.mHeight = height;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCopyright() {
        return mCopyright;
    }

    private void setCopyright(String copyright) {
        this.mCopyright = copyright;
    }

    @Override
    public String toString() {
        return getUrl() + " [" + getWidth() + "x" + getHeight() + "]";
    }
}
