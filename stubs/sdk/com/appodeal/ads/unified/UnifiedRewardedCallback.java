/* Stand-in for the Appodeal ads SDK's unified rewarded ad callback (see ../Appodeal.java). */
package com.appodeal.ads.unified;

import com.appodeal.ads.LoadingError;

public interface UnifiedRewardedCallback {
    void onAdLoaded();

    void onAdLoadFailed(LoadingError error);

    void onAdShown();

    void onAdShowFailed();

    void onAdClicked();

    void onAdFinished();

    void onAdClosed();

    void printError(String message, Object error);
}
