/* Stand-in for the Appodeal ads SDK (see ../Appodeal.java): the events that the rewarded and video callbacks share. */
package com.appodeal.ads.unified;

import com.appodeal.ads.LoadingError;

public interface UnifiedAdCallback {
    void onAdLoaded();

    void onAdLoadFailed(LoadingError error);

    void onAdShown();

    void onAdShowFailed();

    void onAdClicked();

    void onAdFinished();

    void onAdClosed();

    void printError(String message, Object error);
}
