package com.calvezo.app.util.ads;

import android.app.Activity;
import android.view.View;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Brightroll;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.ads.brightrollsdk.Ad;
import com.calvezo.app.util.ads.brightrollsdk.AdDelegate;
import com.calvezo.app.util.ads.brightrollsdk.RTB;

/**
 * Fetches one ad ahead of time. mAds is non-null while an ad is fetching or cached, and it is
 * cleared once the ad is shown, fails or is dismissed.
 */
public class AdsBrightrollImpl implements Ads, AdDelegate {

    private MainActivity mActivity;
    private Ad mAds;
    private boolean mAdsReady;
    private final Brightroll mConfig;

    public AdsBrightrollImpl() {
        mActivity = MainActivity.getInstance();
        mConfig = API.getInstance().getBrightroll();

        // Without a valid configuration nothing is fetched, so isReady stays false and play
        // returns false.
        if (mConfig.isValidConfiguration()) {
            fetchAd();
        }
    }

    //Fetch a new ad
    private void fetchAd() {
        // This stops a second fetch from starting while one is in flight or an ad is still cached.
        if (mAds != null) {
            Log.d("Ad already downloading...");
        } else {
            mAdsReady = false;

            //You should do this after the current ad is dismissed (see adDismissed method)
            mAds = new Ad();

            //Set a delegate so we can respond to call backs
            mAds.setDelegate(this);

            //Set the site placement ID
            mAds.setSitePlacementId(mConfig.getSiteId());

            RTB rtb = mAds.getRTB();
            rtb.setAppUrl(mConfig.getAppUrl());
            rtb.setAppName(mActivity.getResources().getString(R.string.app_name));
            rtb.setHasPrivacyPolicy(true);
            rtb.setPaid(false);

            //Fetch the ad to see if there is one available
            mAds.fetch();

            Log.d("Ad downloading started...");
        }
    }

    private boolean isReady() {
        return mAdsReady && (mAds != null);
    }

    @Override
    public boolean isEnabled() {
        return mConfig.isValidConfiguration();
    }

    @Override
    public boolean play() {
        boolean status = false;

        // mAdsReady stays true after show. Because isReady also needs mAds, clearing mAds below
        // keeps the same ad from being shown twice.
        if (isEnabled() && isReady()) {
            mAds.show();
            mAds = null;//To avoid starting already started ads
            status = true;
        }

        return status;
    }

    @Override
    public void stop() {
        // Only the reference is dropped. A later adFetched can still set mAdsReady, but isReady
        // stays false until fetchAd runs again.
        mAds = null;
    }

    @Override
    public void setVisibleAdsControl(int visible) {
        // Only hiding the ads screen triggers a new fetch, and fetchAd skips it while an ad is
        // still pending.
        if (visible == View.GONE) {//Retry fetch ads on hide ads screen
            Log.d("Retry download ads...");
            fetchAd();
        }
    }

    @Override
    public void setListener(AdsListener mListener) {
        //ToDo: support
    }

    @Override
    public void resize(int width, int height) {
        //ToDo: support
    }

    @Override
    public void adFetched(Ad ad) {
        Log.d("Ad downloading finish!");

        //The ad has been fetched and will now be cached
        mAdsReady = true;
    }

    /**
     * No retry is scheduled here. The next fetch happens when the ads screen is hidden.
     */
    @Override
    public void adFetchFailed(Ad ad) {
        Log.d("Ad downloading failed!");

        //The ad fetch failed so you should fetch another ad here after a short delay
        //Don't keep trying the fetch right away otherwise this may have a negative effect on user experience

        mAds = null;
    }

    @Override
    public void adDismissed(Ad ad) {
        Log.d("Ad downloading dismissed!");

        //After the ad is dismissed you should now fetch the next ad
        mAds = null;
    }

    @Override
    public Activity getAdActivity() {
        return mActivity;
    }

}
