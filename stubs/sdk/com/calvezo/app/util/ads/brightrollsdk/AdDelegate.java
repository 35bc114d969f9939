// Stand-in for the vendored Brightroll SDK (no Brightroll ad server here): only the members CalveZo calls.
package com.calvezo.app.util.ads.brightrollsdk;

import android.app.Activity;

public interface AdDelegate {

    void adFetched(Ad ad);

    void adFetchFailed(Ad ad);

    void adDismissed(Ad ad);

    Activity getAdActivity();
}
