/*
 * Drives the Smartclip instream SDK to play one preroll in the activity's ad holder. When the
 * configuration is valid and the holder exists, the constructor records the holder's current size
 * and creates the SDK on that holder. It then replaces any configured ad calls with a single
 * preroll from the configured URL, and only after that marks itself enabled. play calls
 * onBeforeContent to start the preroll, stop skips all ads, and resize stores new dimensions that
 * the SDK reads back through updateDimensions. The response listener reports completion when the
 * SDK signals proceedStart.
 */
package com.calvezo.app.util.ads;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Smartclip;
import com.calvezo.app.api.util.Log;

import de.burgeins.scinstreamsdk.SCInstreamSDK;

public class AdsSmartclipImpl implements Ads {

    private MainActivity mActivity;
    private boolean mEnabled;

    private LinearLayout mAdsLayoutHolder;
    private RelativeLayout mAdsHolder;

    private int mAdsHolderWidth;
    private int mAdsHolderHeight;

    private SCInstreamSDK mSmartClipSDK;
    private AdsListener mListener;

    public AdsSmartclipImpl() {
        mActivity = MainActivity.getInstance();
        mEnabled = false;
        Smartclip smartclip = API.getInstance().getSmartclip();

        if (smartclip.isValidConfiguration()) {
            mAdsLayoutHolder = (LinearLayout)mActivity.findViewById(R.id.videoplayer_ads_holder);
            mAdsHolder = (RelativeLayout)mActivity.findViewById(R.id.videoplayer_ads);
            if (mAdsHolder != null) {
                mAdsHolder.removeAllViews();

                // getWidth and getHeight return 0 if the holder has not been laid out yet; these
                // values stay until resize replaces them.
                mAdsHolderWidth = mAdsHolder.getWidth();
                mAdsHolderHeight = mAdsHolder.getHeight();

                try {
                    mSmartClipSDK = new SCInstreamSDK(mAdsHolder, mActivity.getContext());
                    mSmartClipSDK.setResponseListener(mSmartclipResponseListener);
                    // Clearing first leaves the SDK with only the preroll added next.
                    mSmartClipSDK.config().clearAdCalls();
                    mSmartClipSDK.config().addPreroll(smartclip.getAdsUrl());

                    // Reached only if the SDK constructor and configuration calls did not throw;
                    // otherwise the provider stays disabled and play and stop do nothing.
                    mEnabled = true;
                } catch (Exception e) {
                    Log.d("Smartclip SDK init error: " + e.getMessage());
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

        if (mEnabled && mSmartClipSDK != null) {
            try {
                mSmartClipSDK.onBeforeContent();
                status = true;
            } catch (Exception e) {
                Log.d("Smartclip SDK play error: " + e.getMessage());
            }
        }

        return status;
    }

    @Override
    public void stop() {
        if (mEnabled && mSmartClipSDK != null) {
            try {
                mSmartClipSDK.skipAllAds();
            } catch (Exception e) {
                Log.d("Smartclip SDK stop error: " + e.getMessage());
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
    }

    @Override
    public void setListener(AdsListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The stored size is what updateDimensions returns to the SDK, so it is updated before the
     * SDK's resize is called. Without a holder the call is ignored entirely, and while the
     * provider is disabled the size is stored but the SDK is not called.
     */
    @Override
    public void resize(int width, int height) {
        if (isLayoutLoaded()) {
            mAdsHolderWidth = width;
            mAdsHolderHeight = height;

            if (mEnabled && mSmartClipSDK != null) {
                mSmartClipSDK.resize();
            }
        }
    }

    private boolean isLayoutLoaded() {
        return mAdsHolder != null;
    }

    private SCInstreamSDK.ResponseListener mSmartclipResponseListener = new SCInstreamSDK.ResponseListener() {
        @Override
        public void pauseContent(boolean b) {
        }

        // proceedStart is the only callback that reports completion; the other callbacks are
        // ignored.
        @Override
        public void proceedStart() {
            if (mListener != null) {
                mListener.onComplete();
            }
        }

        @Override
        public void proceedEnd() {
        }

        @Override
        public void updateProgress(int i, int i2, int i3) {
        }

        @Override
        public void midrollIsActive(boolean b) {
        }

        @Override
        public void linearPreparedToPlay() {
        }

        @Override
        public void hideControls() {
        }

        @Override
        public void showControls() {
        }

        // Returns width then height as last stored, for example {640, 360} after resize(640, 360),
        // or the constructor's measured values before any resize.
        @Override
        public int[] updateDimensions() {
            return new int[]{mAdsHolderWidth, mAdsHolderHeight};
        }
    };

}
