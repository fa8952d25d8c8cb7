/* Stand-in for the Appodeal ads SDK's unified rewarded ad adapter (see ../Appodeal.java). */
package com.appodeal.ads.unified;

import android.app.Activity;

public abstract class UnifiedRewarded<NetworkRequestParams> {
    public abstract void load(Activity activity, UnifiedRewardedParams params, NetworkRequestParams networkParams,
                              UnifiedRewardedCallback callback) throws Exception;

    public abstract void show(Activity activity, UnifiedRewardedCallback callback);

    public abstract void onDestroy();
}
