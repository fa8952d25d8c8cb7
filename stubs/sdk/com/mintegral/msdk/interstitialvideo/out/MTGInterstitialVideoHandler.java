/*
 * Stand-in for the Mintegral SDK's interstitial video handler, which no reachable registry serves:
 * load tells the listener that the video loaded, isReady is true from then on, and show plays it
 * through (shown, complete, closed). Nothing is fetched or shown.
 */
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;

public class MTGInterstitialVideoHandler {
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Reports success before returning, whereas Mintegral's handler loads over the network and
     * calls back later.
     */
    public void load() {
        ready = true;
        listener.onLoadSuccess(unitId);
        listener.onVideoLoadSuccess(unitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        listener.onAdShow();
        listener.onVideoComplete(unitId);
        listener.onAdClose(true);
    }
}
