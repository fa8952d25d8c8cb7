/* Stand-in for the Appodeal ads SDK's native ad (see Appodeal.java): a placeholder ad. */
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public class NativeAd {
    private final String title;
    private final String description;
    private final float rating;
    private final String callToAction;

    public NativeAd(String title, String description, float rating, String callToAction) {
        this.title = title;
        this.description = description;
        this.rating = rating;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public float getRating() {
        return rating;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * A fixed name in this stub, whereas Appodeal's native ad names the network that served it.
     */
    public String getAdProvider() {
        return "stand-in";
    }

    /** The placeholder ads have no provider logo. */
    public View getProviderView(Context context) {
        return null;
    }
}
