package com.calvezo.app.widget.banner;

import android.content.Context;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Banner;

/**
 * DFP banners: there is no DFP SDK in this build, so their views stay empty.
 */
public class DfpBannerFactory extends BannerFactory {

    public DfpBannerFactory(Context context) {
        super(context, API.getInstance().getDfpBanners());
    }

    @Override
    public BannerView createBannerView(Banner banner) {
        return new BannerView(mContext);
    }
}
