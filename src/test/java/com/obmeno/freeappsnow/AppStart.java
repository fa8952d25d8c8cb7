/*
 * Starts the app against the stub server and prints one line per laid-out row of the main list,
 * then the banner's visibility and the snackbar's text. It reuses MainActivityTest's start, which
 * waits until the list is filled and laid out, and borrows that class's text and snackbar helpers
 * to read views.
 */
package com.obmeno.freeappsnow;

import static com.obmeno.freeappsnow.MainActivityTest.snackbar;
import static com.obmeno.freeappsnow.MainActivityTest.text;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.NativeAdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): the stub API server, then MainActivity through the launcher intent,
 * run until the list arrives; prints what the main screen then shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        // start returns only once the adapter, the snackbar and a full layout of the rows exist,
        // so the children read below are in place.
        MainActivity activity = MainActivityTest.start();
        RecyclerView list = activity.recyclerViewApplications;

        System.out.println("== " + activity.getSupportActionBar().getTitle() + " (stub server " + host.server.url() + ")");
        // Walks the laid-out child views, not adapter positions, so only rows that have a view are
        // printed, in child order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Ad rows are NativeAdView and carry their own ids, so they are read through title,
            // description, rating and cta instead of the app fields.
            if (row instanceof NativeAdView) {
                System.out.println(i + " [ad] " + text(row, R.id.title) + " | " + text(row, R.id.description) + " | "
                        + text(row, R.id.rating) + " | " + text(row, R.id.cta));
            } else {
                System.out.println(i + " " + text(row, R.id.applicationTitle) + " | " + text(row, R.id.applicationDeveloper)
                        + " | " + text(row, R.id.applicationPrice) + " | " + text(row, R.id.applicationAdsInApp) + " | "
                        + text(row, R.id.applicationStars) + " stars | " + text(row, R.id.applicationDownloads)
                        + " downloads | " + text(row, R.id.applicationTime));
            }
        }
        boolean banner = activity.findViewById(R.id.appodealBannerView).getVisibility() == View.VISIBLE;
        System.out.println("banner: " + (banner ? "shown" : "hidden"));
        // start already waited for this view to exist, so getText has a view to read.
        System.out.println("snackbar: " + snackbar(activity).getText());
    }
}
