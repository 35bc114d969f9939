/*
 * Container for one ad, with loadAd and destroy doing nothing here; subclasses wrap an ad view and
 * override both.
 */
package com.calvezo.app.widget.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
