/*
 * Implements both the rewarded and the video callback, so one instance can serve either adapter.
 * It turns every callback into a short text event, appends it to a list that tests compare whole,
 * and can echo it to standard output with a two-space indent.
 */
package com.appodeal.ads.adapters.mintegral;

import com.appodeal.ads.LoadingError;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedVideoCallback;

import java.util.ArrayList;
import java.util.List;

/** The ads SDK's part for both adapters: takes each event, in order, and prints it when asked to. */
public class RecordingCallback implements UnifiedRewardedCallback, UnifiedVideoCallback {
    /**
     * Public, and compared whole with assertEquals, so the order and any repeats of events matter;
     * nothing here ever clears it.
     */
    public final List<String> events = new ArrayList<>();
    private final boolean print;

    public RecordingCallback(boolean print) {
        this.print = print;
    }

    /**
     * Every override goes through here, so the list and the printed lines always hold the same
     * events in the same order.
     */
    private void event(String event) {
        events.add(event);
        if (print) System.out.println("  " + event);
    }

    @Override public void onAdLoaded() { event("loaded"); }
    /**
     * The text relies on the error's toString; the tests expect NoFill after the prefix.
     */
    @Override public void onAdLoadFailed(LoadingError error) { event("load failed: " + error); }
    @Override public void onAdShown() { event("shown"); }
    @Override public void onAdShowFailed() { event("show failed"); }
    @Override public void onAdClicked() { event("clicked"); }
    @Override public void onAdFinished() { event("finished"); }
    @Override public void onAdClosed() { event("closed"); }
    /**
     * Only the message is kept and the error object is dropped, so a test sees error: followed by
     * the message.
     */
    @Override public void printError(String message, Object error) { event("error: " + message); }
}
