/*
 * Bridges a Mintegral interstitial video handler to the unified video interface. load builds a
 * handler for the unit id from the request params, attaches a Listener that turns SDK events into
 * callback calls, and starts loading. show plays the ad only when the handler reports it is ready.
 * No reward id is kept, and onDestroy drops the handler so a later show fails.
 */
package com.appodeal.ads.adapters.mintegral.video;

import android.app.Activity;

import com.appodeal.ads.LoadingError;
import com.appodeal.ads.adapters.mintegral.MintegralNetwork;
import com.appodeal.ads.unified.UnifiedVideo;
import com.appodeal.ads.unified.UnifiedVideoCallback;
import com.appodeal.ads.unified.UnifiedVideoParams;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

public class Mintegral extends UnifiedVideo<MintegralNetwork.RequestParams> {

    /**
     * Null until load runs and again after onDestroy; show checks for this.
     */
    MTGInterstitialVideoHandler interstitialVideoHandler;

    @Override
    public void load(Activity activity,
                     UnifiedVideoParams videoParams,
                     MintegralNetwork.RequestParams mintegralParams,
                     UnifiedVideoCallback callback) throws Exception {
        // A new handler per load replaces any earlier one.
        interstitialVideoHandler = new MTGInterstitialVideoHandler(activity, mintegralParams.unitId);
        // Listener set before load() so the load result reaches this callback.
        interstitialVideoHandler.setInterstitialVideoListener(new Listener(callback));
        interstitialVideoHandler.load();
    }

    @Override
    public void show(Activity activity, UnifiedVideoCallback callback) {
        if (interstitialVideoHandler != null && interstitialVideoHandler.isReady()) {
            interstitialVideoHandler.show();
        } else {
            // Reached before load completes or after onDestroy; the SDK show is never called then.
            callback.onAdShowFailed();
        }
    }

    @Override
    public void onDestroy() {
        if (interstitialVideoHandler != null) {
            interstitialVideoHandler = null;
        }
    }

    static final class Listener implements InterstitialVideoListener {

        private final UnifiedVideoCallback callback;

        Listener(UnifiedVideoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onShowFail(String msg) {
            callback.printError(msg, null);
            callback.onAdShowFailed();
        }

        @Override
        public void onVideoLoadSuccess(String unitID) {
            // Loaded is signalled here only; onLoadSuccess ignores its event.
            callback.onAdLoaded();
        }

        @Override
        public void onLoadSuccess(String unitID) {
        }

        @Override
        public void onAdShow() {
            callback.onAdShown();
        }

        @Override
        public void onVideoComplete(String unitID) {
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            // Finished only on a complete view, while closed always follows, e.g. an early skip
            // gives closed alone.
            if (isCompleteView) {
                callback.onAdFinished();
            }
            callback.onAdClosed();
        }

        @Override
        public void onVideoLoadFail(String msg) {
            callback.printError(msg, null);
            // Any load failure is reported as NoFill, with the SDK message only logged.
            callback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onVideoAdClicked(String unitID) {
            callback.onAdClicked();
        }

        @Override
        public void onEndcardShow(String unitID) {
        }
    }
}
