/*
 * Keeps at most one banner per BannerType, so adding a second banner of the same type replaces the
 * first. Null banners are ignored, and reset empties the collection.
 */
package com.calvezo.app.api.model;

import java.util.HashMap;
import java.util.Map;

public class BannersCollection {
    private Map<Banner.BannerType, Banner> mBanners = new HashMap<>();

    public void reset() {
        mBanners.clear();
    }

    public void addBanner(Banner banner) {
        if (banner != null) {
            mBanners.put(banner.getType(), banner);
        }
    }

    public Banner getBanner(Banner.BannerType type) {
        return mBanners.get(type);
    }

    public Map<Banner.BannerType, Banner> getBanners() {
        // Returns the backing map itself, so changes to it change this collection.
        return mBanners;
    }

    public boolean isFullscreenExists() {
        return (mBanners.get(Banner.BannerType.FULLSCREEN) != null);
    }

    @Override
    public String toString() {
        return "BANNERS: " + mBanners.toString();
    }
}
