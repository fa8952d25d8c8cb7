/*
 * Stand-in for the Mintegral SDK's rewarded video handler, which no reachable registry serves: load
 * tells the listener that the video loaded, isReady is true from then on, and show plays it through
 * (shown, complete, closed with the reward). Nothing is fetched or shown.
 */
package com.mintegral.msdk.out;

import android.app.Activity;

public class MTGRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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

    public void show(String rewardId) {
        listener.onAdShow();
        listener.onVideoComplete(unitId);
        listener.onAdClose(true, rewardId, 1);
    }
}
