/* Stand-in for the Appodeal ads SDK's unified video ad callback (see ../Appodeal.java). */
package com.appodeal.ads.unified;

public interface UnifiedVideoCallback extends UnifiedAdCallback {
}
