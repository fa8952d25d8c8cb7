/*
 * Runs both Mintegral adapters end to end under Robolectric and prints each callback event as it
 * happens. For each adapter it loads, shows, destroys and then shows again. Each adapter gets its
 * own printing RecordingCallback, so the lines under a heading are that adapter's events in order.
 * One RequestParams object feeds both adapters.
 */
package com.appodeal.ads.adapters.mintegral;

import android.app.Activity;

import com.appodeal.ads.unified.UnifiedRewardedParams;
import com.appodeal.ads.unified.UnifiedVideoParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example (README): does the ads SDK's part for both Mintegral adapters, against the Mintegral
 * stand-in, and prints each event. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralExample {
    @Test
    public void run() throws Exception {
        // The adapters take an Activity, so Robolectric builds a real one and drives it through
        // setup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MintegralNetwork.RequestParams params = new MintegralNetwork.RequestParams("unit-1", "reward-1");

        System.out.println("rewarded video:");
        com.appodeal.ads.adapters.mintegral.rewarded_video.Mintegral rewarded =
                new com.appodeal.ads.adapters.mintegral.rewarded_video.Mintegral();
        // Printing is on, so each event line appears under the heading just above it, as the event
        // arrives.
        RecordingCallback rewardedCallback = new RecordingCallback(true);
        rewarded.load(activity, new UnifiedRewardedParams(), params, rewardedCallback);
        rewarded.show(activity, rewardedCallback);
        rewarded.onDestroy();
        // This show comes after onDestroy, so its line is what a destroyed adapter reports; for
        // the video adapter, the same sequence ends in show failed in its own test.
        rewarded.show(activity, rewardedCallback);

        System.out.println("video:");
        com.appodeal.ads.adapters.mintegral.video.Mintegral video = new com.appodeal.ads.adapters.mintegral.video.Mintegral();
        RecordingCallback videoCallback = new RecordingCallback(true);
        video.load(activity, new UnifiedVideoParams(), params, videoCallback);
        video.show(activity, videoCallback);
        video.onDestroy();
        video.show(activity, videoCallback);
    }
}
