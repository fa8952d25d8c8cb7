/* Stand-in for the Appodeal ads SDK's unified rewarded ad parameters (see ../Appodeal.java). */
package com.appodeal.ads.unified;

public class UnifiedRewardedParams {
}
