package com.calvezo.app.util.ads.googleima;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * The ad player view handed to Google IMA; IMA draws its ad UI into it.
 */
public class GoogleImaPlayer extends RelativeLayout implements VideoAdPlayer {

    public GoogleImaPlayer(Context context) {
        super(context);
    }

    public ViewGroup getUiContainer() {
        return this;
    }
}
