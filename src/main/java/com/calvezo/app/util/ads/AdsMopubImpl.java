/*
 * Shows a MoPub ad unit in a view that fills the activity's ad holder. The constructor builds that
 * view and marks itself enabled only when the API has a fullscreen banner and the holder view
 * exists. play then attaches close and failure listeners and loads the ad, and both listeners end
 * the ad through the AdsListener. stop detaches those listeners, so a later close or failure no
 * longer reports completion.
 */
package com.calvezo.app.util.ads;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Banner;
import com.calvezo.app.api.model.BannersCollection;
import com.calvezo.app.api.util.Log;
import com.mopub.mobileads.MoPubView;

public class AdsMopubImpl implements Ads {

    private MainActivity mActivity;
    /**
     * Set only by the constructor once the view is in place; play and stop check it together with
     * mAdView.
     */
    private boolean mEnabled;

    private LinearLayout mAdsLayoutHolder;
    private RelativeLayout mAdsHolder;

    private MoPubView mAdView;
    private AdsListener mListener;

    public AdsMopubImpl() {
        mActivity = MainActivity.getInstance();
        mEnabled = false;
        BannersCollection mopub = API.getInstance().getMopub();
        if (mopub.isFullscreenExists()) {
            Banner mBanner = mopub.getBanner(Banner.BannerType.FULLSCREEN);
            if (mBanner != null) {
                mAdsLayoutHolder = (LinearLayout) mActivity.findViewById(R.id.videoplayer_ads_holder);
                mAdsHolder = (RelativeLayout) mActivity.findViewById(R.id.videoplayer_ads);
                if (mAdsHolder != null) {
                    // Empties the shared holder, since the other implementations here add their
                    // own views to the same container.
                    mAdsHolder.removeAllViews();

                    mAdView = new MoPubView(mActivity.getContext());

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    if (params != null) {
                        mAdView.setLayoutParams(params);
                    }

                    mAdsHolder.addView(mAdView);

                    // The ad unit ID comes from the fullscreen banner entry of the configuration.
                    mAdView.setAdUnitId(mBanner.getId());

                    mEnabled = true;
                }
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean play() {
        boolean status = false;

        // The listeners are set again on every play, so detaching them in stop does not carry over
        // to the next play.
        if (mEnabled && mAdView != null) {
            try {
                mAdView.setOnAdClosedListener(mMopubClosedListener);
                mAdView.setOnAdFailedListener(mMopubFailedListener);
                mAdView.loadAd();
                status = true;
            } catch (Exception e) {
                Log.d("MoPub SDK load error: " + e.getMessage());
            }
        }

        return status;
    }

    @Override
    public void stop() {
        if (mEnabled && mAdView != null) {
            try {
                mAdView.setOnAdClosedListener(null);
                mAdView.setOnAdFailedListener(null);
            } catch (Exception e) {
                Log.d("MoPub SDK stop error: " + e.getMessage());
            }
        }
    }

    @Override
    public void setVisibleAdsControl(int visible) {
        if (mAdsLayoutHolder != null) {
            mAdsLayoutHolder.setVisibility(visible);
        }
        if (mAdsHolder != null) {
            mAdsHolder.setVisibility(visible);
        }
        if (mAdView != null) {
            mAdView.setVisibility(visible);
        }
    }

    @Override
    public void setListener(AdsListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Closing the ad and a failed load both end the ad for the caller through onComplete.
     */
    private MoPubView.OnAdClosedListener mMopubClosedListener = new MoPubView.OnAdClosedListener() {
        @Override
        public void OnAdClosed(MoPubView moPubView) {
            if (mListener != null) {
                mListener.onComplete();
            }
        }
    };

    private MoPubView.OnAdFailedListener mMopubFailedListener = new MoPubView.OnAdFailedListener() {
        @Override
        public void OnAdFailed(MoPubView moPubView) {
            if (mListener != null) {
                mListener.onComplete();
            }
        }
    };

}
