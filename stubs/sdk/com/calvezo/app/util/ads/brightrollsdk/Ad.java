// Stand-in for the vendored Brightroll SDK (no Brightroll ad server here): only the members CalveZo calls.
// Fetching reports a failure, so no ad is ever shown.
package com.calvezo.app.util.ads.brightrollsdk;

public class Ad {

    // differs from MainActivity's request codes 1-4
    public static final int REQUEST_CODE_ACTIVITY_COMPLETED = 0x4252;

    private final RTB mRTB = new RTB();
    private AdDelegate mDelegate;

    public void setDelegate(AdDelegate delegate) {
        mDelegate = delegate;
    }

    public void setSitePlacementId(int id) {
    }

    public RTB getRTB() {
        return mRTB;
    }

    public void fetch() {
        if (mDelegate != null) {
            mDelegate.adFetchFailed(this);
        }
    }

    public void show() {
    }
}
