/* Stand-in for the Appodeal ads SDK's native settings (see Appodeal.java). */
package com.appodeal.ads;

public class Native {
    public enum MediaAssetType { ICON, IMAGE, ALL }

    public enum NativeAdType { Auto, NoVideo, Video }
}
