// Stand-in for the Google IMA SDK v3 (not served by any registry): only the members CalveZo calls.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

public class AdDisplayContainer {

    public void setPlayer(VideoAdPlayer player) {
    }

    public void setAdContainer(ViewGroup container) {
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> slots) {
    }
}
