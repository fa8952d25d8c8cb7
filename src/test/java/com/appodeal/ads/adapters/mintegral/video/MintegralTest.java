/*
 * Checks the interstitial-video Mintegral adapter. A load followed by a show yields the full run
 * of events, and a destroyed or not-ready adapter fails to show. Its Listener maps a close and a
 * load failure to the SDK callbacks. Unlike the rewarded adapter's, its close callback carries
 * only the completion flag.
 */
package com.appodeal.ads.adapters.mintegral.video;

import static org.junit.Assert.assertEquals;

import com.appodeal.ads.adapters.mintegral.MintegralNetwork;
import com.appodeal.ads.adapters.mintegral.RecordingCallback;
import com.appodeal.ads.unified.UnifiedVideoParams;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

import org.junit.Test;

import java.util.Arrays;

public class MintegralTest {
    final RecordingCallback callback = new RecordingCallback(false);
    final Mintegral adapter = new Mintegral();

    @Test
    public void loadsOnceShowsAndFailsToShowOnceDestroyed() throws Exception {
        // A null reward id is accepted: load and show still succeed without one.
        adapter.load(null, new UnifiedVideoParams(), new MintegralNetwork.RequestParams("unit-1", null), callback);
        // One show yields shown, finished and closed, in that order.
        adapter.show(null, callback);
        adapter.onDestroy();
        // After onDestroy, the same adapter reports show failed instead of showing again.
        adapter.show(null, callback);
        assertEquals(Arrays.asList("loaded", "shown", "finished", "closed", "show failed"), callback.events);
    }

    @Test
    public void showFailsWithAHandlerNotReady() {
        // A handler built directly is not ready, so show fails and never reports shown.
        adapter.interstitialVideoHandler = new MTGInterstitialVideoHandler(null, "unit-1");
        adapter.show(null, callback);
        assertEquals(Arrays.asList("show failed"), callback.events);
    }

    @Test
    public void listenerReportsFinishedOnlyForACompleteViewAndLoadFailuresAsNoFill() {
        Mintegral.Listener listener = new Mintegral.Listener(callback);
        // true gives finished then closed and false gives only closed; the load failure below
        // gives printError and then NoFill.
        listener.onAdClose(true);
        listener.onAdClose(false);
        listener.onVideoLoadFail("no ad");
        assertEquals(Arrays.asList("finished", "closed", "closed", "error: no ad", "load failed: NoFill"), callback.events);
    }
}
