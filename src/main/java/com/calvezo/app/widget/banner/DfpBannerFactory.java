/*
 * Takes its banners from the API's DFP collection, once at construction. Each view wraps a
 * PublisherAdView set from the banner's id, width and height. loadAd sends a new request and
 * destroy releases the ad view.
 */
package com.calvezo.app.widget.banner;

import android.content.Context;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Banner;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DfpBannerFactory extends BannerFactory {

    public DfpBannerFactory(Context context) {
        super(context, API.getInstance().getDfpBanners());
    }

    @Override
    public BannerView createBannerView(Banner banner) {
        return new DfpBannerView(mContext, banner);
    }

    private static class DfpBannerView extends BannerView {

        private final PublisherAdView mAdView;

        public DfpBannerView(Context context, Banner banner) {
            super(context);
            mAdView = new PublisherAdView(context);
            mAdView.setAdUnitId(banner.getId());
            // a banner's -1 is "not given": the full width and the height of the ad
            mAdView.setAdSizes(new AdSize(banner.getWidth(), banner.getHeight() < 0 ? AdSize.AUTO_HEIGHT : banner.getHeight()));
            addView(mAdView);
        }

        @Override
        public void loadAd() {
            // Builds a new request on each call, so each loadAd asks for a new ad.
            mAdView.loadAd(new PublisherAdRequest.Builder().build());
        }

        @Override
        public void destroy() {
            mAdView.destroy();
        }
    }
}
