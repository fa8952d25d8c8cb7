/* Stand-in for the Appodeal ads SDK's unified video ad adapter (see ../Appodeal.java). */
package com.appodeal.ads.unified;

import android.app.Activity;

public abstract class UnifiedVideo<NetworkRequestParams> {
    public abstract void load(Activity activity, UnifiedVideoParams params, NetworkRequestParams networkParams,
                              UnifiedVideoCallback callback) throws Exception;

    public abstract void show(Activity activity, UnifiedVideoCallback callback);

    public abstract void onDestroy();
}
