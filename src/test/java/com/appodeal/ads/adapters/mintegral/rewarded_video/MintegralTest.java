/*
 * Checks the rewarded Mintegral adapter in four ways. Load reports loaded exactly once, and show
 * hands the reward id from RequestParams to the handler. Show fails when there is no ready
 * handler. The nested Listener maps Mintegral's close and load-failure events to the SDK
 * callbacks. The tests set the adapter's rewardVideoHandler field directly, which works because
 * they share the adapter's package, and they drive Listener on its own.
 */
package com.appodeal.ads.adapters.mintegral.rewarded_video;

import static org.junit.Assert.assertEquals;

import com.appodeal.ads.adapters.mintegral.MintegralNetwork;
import com.appodeal.ads.adapters.mintegral.RecordingCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;
import com.mintegral.msdk.out.MTGRewardVideoHandler;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MintegralTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty event
     * list and an unloaded adapter.
     */
    final RecordingCallback callback = new RecordingCallback(false);
    final Mintegral adapter = new Mintegral();

    @Test
    public void loadsOnceAndShowsWithItsRewardId() throws Exception {
        // A null activity is enough for load here, and it records loaded and nothing else.
        adapter.load(null, new UnifiedRewardedParams(), new MintegralNetwork.RequestParams("unit-1", "reward-1"), callback);
        assertEquals(Arrays.asList("loaded"), callback.events);

        String[] shownWith = new String[1];
        // Puts in a handler that always claims to be ready and records the id passed to show. The
        // test can then see which reward id show uses without a real ad.
        adapter.rewardVideoHandler = new MTGRewardVideoHandler(null, "unit-1") {
            @Override public boolean isReady() { return true; }
            @Override public void show(String rewardId) { shownWith[0] = rewardId; }
        };
        adapter.show(null, callback);
        assertEquals("reward-1", shownWith[0]);
    }

    @Test
    public void showFailsWithNoHandlerOrOneNotReady() {
        // On an adapter that was never loaded, show reports show failed.
        adapter.show(null, callback);
        // A handler built directly is not ready here, so show fails the same way instead of
        // showing.
        adapter.rewardVideoHandler = new MTGRewardVideoHandler(null, "unit-1");
        adapter.show(null, callback);
        assertEquals(Arrays.asList("show failed", "show failed"), callback.events);
    }

    @Test
    public void listenerReportsFinishedOnlyForACompleteViewAndLoadFailuresAsNoFill() {
        Mintegral.Listener listener = new Mintegral.Listener(callback);
        // A close with true yields finished then closed, and a close with false yields only
        // closed. So whether finished is reported depends on that flag alone, not on the reward
        // name or amount.
        listener.onAdClose(true, "coins", 5);
        listener.onAdClose(false, "coins", 5);
        // A load failure yields two events in this order: printError with Mintegral's message,
        // then onAdLoadFailed with NoFill, whatever the message says.
        listener.onVideoLoadFail("no ad");
        List<String> expected = Arrays.asList("finished", "closed", "closed", "error: no ad", "load failed: NoFill");
        assertEquals(expected, callback.events);
    }
}
