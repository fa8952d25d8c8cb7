/* Stand-in for the Appodeal ads SDK's native ad view (see Appodeal.java). */
package com.appodeal.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeIconView(NativeIconView view) {
    }

    public void setTitleView(View view) {
    }

    public void setDescriptionView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setProviderView(View view) {
    }

    /**
     * Empty here; Appodeal's version binds the ad to the views that were set.
     */
    public void registerView(NativeAd nativeAd) {
    }
}
