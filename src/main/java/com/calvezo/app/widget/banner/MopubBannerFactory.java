/*
 * Takes its banners from the API's MoPub collection, once at construction. Each view wraps a
 * MoPubView set up with the banner's id only, and forwards loadAd and destroy to it.
 */
package com.calvezo.app.widget.banner;

import android.content.Context;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Banner;
import com.mopub.mobileads.MoPubView;

public class MopubBannerFactory extends BannerFactory {

    public MopubBannerFactory(Context context) {
        super(context, API.getInstance().getMopub());
    }

    @Override
    public BannerView createBannerView(Banner banner) {
        // Only the banner's id is passed on; its width and height are not used for these views.
        return new MopubBannerView(mContext, banner.getId());
    }

    private static class MopubBannerView extends BannerView {

        private final MoPubView mAdView;

        public MopubBannerView(Context context, String adUnitId) {
            super(context);
            mAdView = new MoPubView(context);
            mAdView.setAdUnitId(adUnitId);
            addView(mAdView);
        }

        @Override
        public void loadAd() {
            mAdView.loadAd();
        }

        @Override
        public void destroy() {
            mAdView.destroy();
        }
    }
}
