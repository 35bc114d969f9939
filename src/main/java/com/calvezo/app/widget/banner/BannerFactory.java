/*
 * Base for ad banner sources: it holds a BannersCollection, is enabled when that has any banner,
 * hands out the banners as a list, and leaves building a view per banner to subclasses.
 */
package com.calvezo.app.widget.banner;

import android.content.Context;

import com.calvezo.app.api.model.Banner;
import com.calvezo.app.api.model.BannersCollection;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerFactory {

    protected final Context mContext;
    private final BannersCollection mBanners;

    protected BannerFactory(Context context, BannersCollection banners) {
        mContext = context;
        mBanners = banners;
    }

    public boolean isEnabled() {
        return !mBanners.getBanners().isEmpty();
    }

    public List<Banner> getBanners() {
        // A new list of the map's values, in the map's iteration order; changing the list does not
        // change the collection.
        return new ArrayList<Banner>(mBanners.getBanners().values());
    }

    public abstract BannerView createBannerView(Banner banner);
}
