/*
 * Bridges a Mintegral rewarded video handler to the unified rewarded interface. load builds a
 * handler for the unit id from the request params, attaches a Listener that turns each SDK event
 * into the matching callback call, and starts loading. show plays the ad only when the handler
 * reports it is ready, passing the reward id saved by load, so load must run first. onDestroy
 * clears both fields, after which show reports a failure.
 */
package com.appodeal.ads.adapters.mintegral.rewarded_video;

import android.app.Activity;

import com.appodeal.ads.LoadingError;
import com.appodeal.ads.adapters.mintegral.MintegralNetwork;
import com.appodeal.ads.unified.UnifiedRewarded;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

public class Mintegral extends UnifiedRewarded<MintegralNetwork.RequestParams> {

    MTGRewardVideoHandler rewardVideoHandler;
    /**
     * Reward id saved by load and passed to show; null before load and after onDestroy.
     */
    String rewardId;

    @Override
    public void load(Activity activity,
                     UnifiedRewardedParams rewardedParams,
                     MintegralNetwork.RequestParams mintegralParams,
                     UnifiedRewardedCallback callback) throws Exception {
        this.rewardId = mintegralParams.rewardId;
        // Each load makes a new handler, replacing any earlier one held in the field.
        rewardVideoHandler = new MTGRewardVideoHandler(activity, mintegralParams.unitId);
        // The listener is attached before load() so load results reach this callback.
        rewardVideoHandler.setRewardVideoListener(new Listener(callback));
        rewardVideoHandler.load();
    }

    @Override
    public void show(Activity activity, UnifiedRewardedCallback callback) {
        // Read once into a local so the null check and both calls use the same handler even if
        // onDestroy clears the field.
        MTGRewardVideoHandler rewardVideoHandler = this.rewardVideoHandler;
        if (rewardVideoHandler != null && rewardVideoHandler.isReady()) {
            rewardVideoHandler.show(rewardId);
        } else {
            // No handler, or not yet loaded: fail at once instead of calling show.
            callback.onAdShowFailed();
        }
    }

    @Override
    public void onDestroy() {
        if (rewardVideoHandler != null) {
            rewardVideoHandler = null;
        }
        rewardId = null;
    }

    static final class Listener implements RewardVideoListener {

        private final UnifiedRewardedCallback callback;

        Listener(UnifiedRewardedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onShowFail(String msg) {
            callback.printError(msg, null);
            callback.onAdShowFailed();
        }

        @Override
        public void onVideoLoadSuccess(String unitID) {
            // Only this event marks the ad as loaded; onLoadSuccess below sends nothing.
            callback.onAdLoaded();
        }

        @Override
        public void onLoadSuccess(String unitID) {
            // ignore msg
        }

        @Override
        public void onAdShow() {
            callback.onAdShown();
        }

        @Override
        public void onVideoComplete(String unitID) {
        }

        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            // Finished is sent only for a complete view, and closed is sent either way, so a video
            // skipped early yields closed alone.
            if (isCompleteView) {
                callback.onAdFinished();
            }
            callback.onAdClosed();
        }

        @Override
        public void onVideoLoadFail(String msg) {
            callback.printError(msg, null);
            // Every load failure maps to NoFill, and the SDK message is only logged.
            callback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onVideoAdClicked(String unitID) {
            callback.onAdClicked();
        }

        @Override
        public void onEndcardShow(String unitID) {
            // ignore msg
        }
    }
}
