/*
 * Stand-in for the Appodeal ads SDK, which no reachable registry serves: only the members the app
 * calls. Nothing is fetched; cache makes placeholder native ads ready and getNativeAds hands them out.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int NATIVE = 512;

    private static final List<NativeAd> ready = new ArrayList<>();
    private static int bannerViewId;
    private static int served;

    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void setRequiredNativeMediaAssetType(Native.MediaAssetType type) {
    }

    public static void setNativeAdType(Native.NativeAdType type) {
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setBannerAnimation(boolean animate) {
    }

    public static void setSmartBanners(boolean smart) {
    }

    /**
     * Does nothing in this stub, unlike Appodeal, which starts the SDK and begins loading the
     * given ad types.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
    }

    public static void cache(Activity activity, int adTypes) {
        cache(activity, adTypes, 1);
    }

    public static void cache(Activity activity, int adTypes, int count) {
        if ((adTypes & NATIVE) == 0) return;
        for (int i = 0; i < count; i++) {
            served++;
            // Every second placeholder has no rating, as some real native ads have none.
            float rating = served % 2 == 1 ? 4.5f : 0f;
            ready.add(new NativeAd("Sponsored app " + served, "A placeholder ad of the stand-in SDK", rating, "Install"));
        }
    }

    public static List<NativeAd> getNativeAds(int count) {
        List<NativeAd> ads = new ArrayList<>();
        while (ads.size() < count && !ready.isEmpty()) ads.add(ready.remove(0));
        return ads;
    }

    /** Shows the banner view named by setBannerViewId. */
    public static boolean show(Activity activity, int adTypes) {
        View banner = activity.findViewById(bannerViewId);
        // Only a banner view is ever shown here; Appodeal's show also handles other types, such as
        // plain banners.
        if ((adTypes & BANNER_VIEW) == 0 || banner == null) return false;
        banner.setVisibility(View.VISIBLE);
        return true;
    }
}
