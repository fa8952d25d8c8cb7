/* Stand-in for the Appodeal ads SDK's unified rewarded ad callback (see ../Appodeal.java). */
package com.appodeal.ads.unified;

public interface UnifiedRewardedCallback extends UnifiedAdCallback {
}
