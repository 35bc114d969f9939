// Stand-in for the MoPub SDK's MoPubView (not served by any registry): only the members CalveZo calls.
// No ad server here: loading an ad reports a failure to the failed-listener.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    private OnAdFailedListener mOnAdFailedListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
        if (mOnAdFailedListener != null) {
            mOnAdFailedListener.OnAdFailed(this);
        }
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        mOnAdFailedListener = listener;
    }

    public void destroy() {
    }

    public interface OnAdClosedListener {
        void OnAdClosed(MoPubView view);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView view);
    }
}
