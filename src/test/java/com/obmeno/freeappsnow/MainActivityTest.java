/*
 * Drives the main screen end to end against the stub server. It covers the app list with its ad
 * rows, native ads and the banner, price conversion by exchange rate, retries while the server is
 * down, pull to refresh, search, sorting and opening the store. Most tests begin with start, which
 * launches the app and waits until the list and its snackbar exist and every row is laid out. The
 * static helpers text, snackbar and rows are shared with the other test classes, and rows also
 * serves as the wait after any list change. Expected rows come from the server's fixed data, with
 * ad rows at positions 2 and 7.
 */
package com.obmeno.freeappsnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;
import com.obmeno.freeappsnow.currency.AppPreferences;
import com.obmeno.freeappsnow.currency.sorting.SortOrder;
import com.obmeno.freeappsnow.repository.AppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppHost host = new AppHost();

    /**
     * Throws if the id is missing from the row or is not a TextView, which is how a row of the
     * wrong type shows up.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static TextView snackbar(MainActivity activity) {
        // Returns null until the first snackbar is shown, and start uses that as its sign that
        // loading is done.
        return activity.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    /** Each row's title once the list is laid out, "ad" for an ad row. */
    static List<String> rows(RecyclerView list) throws InterruptedException {
        // Waits until no layout is pending and every adapter item has a child view. This assumes
        // the whole list fits on screen; a longer list would time out here.
        AppHost.waitFor(() -> !list.isLayoutRequested() && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are looked up by adapter position, so the result follows adapter order.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(row instanceof NativeAdView ? "ad" : text(row, R.id.applicationTitle));
        }
        return rows;
    }

    /** Starts the app and waits for the list and its snackbar. */
    static MainActivity start() throws Exception {
        return start(AppHost.launch());
    }

    static MainActivity start(ActivityController<MainActivity> controller) throws Exception {
        MainActivity activity = controller.get();
        AppHost.waitFor(() -> activity.recyclerViewApplications.getAdapter() != null && snackbar(activity) != null);
        // Called only for its wait: when start returns, the rows have been fully laid out.
        rows(activity.recyclerViewApplications);
        return activity;
    }

    /**
     * Eight apps, newest first, with an ad row at 2 and at 7: the layout every full, unfiltered
     * list gets.
     */
    static final List<String> NEWEST = Arrays.asList("Sketch Studio", "Budget Buddy", "ad", "Chess Coach", "Weather Deck",
            "Metronome Plus", "Note Keeper", "ad", "Pixel Forge", "Stargazer Pro");

    @Test
    public void showsTheAppsAsCardsWithAdRowsAndTheTotal() throws Exception {
        MainActivity activity = start();
        RecyclerView list = activity.recyclerViewApplications;

        assertEquals(NEWEST, rows(list));
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Brush Works", text(card, R.id.applicationDeveloper));
        TextView price = card.findViewById(R.id.applicationPrice);
        // The leading ~ is optional, since the converted-price flag can turn on once the exchange
        // rate arrives during the test.
        assertTrue(price.getText().toString(), price.getText().toString().matches("~?4\\.49 \\$"));
        // The original price is drawn struck through.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Ads \u2022 In-app purchases", text(card, R.id.applicationAdsInApp));
        assertEquals("4.00", text(card, R.id.applicationStars));
        assertEquals("230,000", text(card, R.id.applicationDownloads));
        // Only the form is checked, because the number of days left depends on the current date.
        assertTrue(text(card, R.id.applicationTime).matches("\\d+ days left"));
        // Position 4 is Weather Deck, which has neither ads nor in-app purchases, so its label is
        // empty.
        assertEquals("", text(list.findViewHolderForAdapterPosition(4).itemView, R.id.applicationAdsInApp));

        assertEquals("8 free apps worth 29.92 $", snackbar(activity).getText().toString());
        // Loading has ended: the refresh spinner is off and the progress bar is gone.
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void adRowsAreFilledFromTheAdsSdkAndTheBannerIsShown() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = start(controller);
        RecyclerView list = activity.recyclerViewApplications;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appodealBannerView).getVisibility());

        // Two ads in a row: one with a rating, one without, whose rating and star are hidden.
        View first = list.findViewHolderForAdapterPosition(2).itemView;
        View second = list.findViewHolderForAdapterPosition(7).itemView;
        // Counts the ads whose rating is hidden; exactly one of the two must be such an ad.
        int hidden = 0;
        for (View ad : Arrays.asList(first, second)) {
            assertTrue(text(ad, R.id.title).startsWith("Sponsored app "));
            assertEquals("A placeholder ad of the stand-in SDK", text(ad, R.id.description));
            assertEquals("Install", text(ad, R.id.cta));
            if (ad.findViewById(R.id.rating).getVisibility() == View.INVISIBLE) {
                assertEquals(View.INVISIBLE, ad.findViewById(R.id.native_ad_star_icon).getVisibility());
                hidden++;
            } else {
                assertEquals("4.50", text(ad, R.id.rating));
            }
        }
        assertEquals(1, hidden);

        // With no ad ready, the rows wait and retry until the SDK has some: one retry a row, however often it is bound.
        int served = drainAds();
        // Each sort rebinds the ad rows while no ad is ready, so each row is bound several times
        // while it waits.
        for (int sort : new int[] {R.id.menu_sort_price, R.id.menu_sort_rating}) {
            activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(sort));
            rows(list);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two new ads become ready, and each waiting row should take exactly one.
        Appodeal.cache(activity, Appodeal.NATIVE, 2);
        AppHost.waitFor(() -> adNumber(list, 2) > served && adNumber(list, 7) > served);
        // Extra looper time gives any further retry the chance to take another ad before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The sum is 2*served+3 only when the rows hold served+1 and served+2. With served 4, for
        // example, that is 5 + 6 = 11, and any other outcome changes the sum.
        assertEquals(2 * served + 3, adNumber(list, 2) + adNumber(list, 7));

        // Once the screen is gone, its rows stop retrying.
        int last = drainAds();
        // Re-sorting rebinds the ad rows while nothing is ready, so they start waiting again
        // before the destroy.
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.menu_sort_price));
        rows(list);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One ad becomes ready after the screen is destroyed.
        Appodeal.cache(activity, Appodeal.NATIVE, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Draining finds that very ad, number last+1, so no row of the destroyed screen took it.
        assertEquals(last + 1, drainAds());
    }

    /** Takes every ready ad from the SDK and gives the last one's number. */
    static int drainAds() {
        // Takes up to 100 ready ads; with none ready, get(-1) throws.
        List<NativeAd> ready = Appodeal.getNativeAds(100);
        return adNumber(ready.get(ready.size() - 1).getTitle());
    }

    static int adNumber(RecyclerView list, int position) {
        return adNumber(text(list.findViewHolderForAdapterPosition(position).itemView, R.id.title));
    }

    static int adNumber(String title) {
        // Strips the fixed prefix, so "Sponsored app 12" gives 12.
        return Integer.parseInt(title.substring("Sponsored app ".length()));
    }

    @Test
    public void theExchangeRateConvertsPricesAndTheTotal() throws Exception {
        // A German locale gives euro prices with a decimal comma; the finally block puts US back
        // for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            start();
            // The flag turns on after this first start has fetched a rate; before() had turned it
            // off.
            AppHost.waitFor(AppState.INSTANCE::getShowConvertedPrice);
            // The fetched rate is stored in preferences and compared exactly, with no tolerance.
            assertEquals(0.92f, new AppPreferences(RuntimeEnvironment.getApplication()).getExchangeRate(), 0f);

            // The stored rate scales the next list's prices and total.
            MainActivity activity = start();
            View card = activity.recyclerViewApplications.findViewHolderForAdapterPosition(0).itemView;
            // 4.49 times 0.92 is 4.1308, shown as ~4,13 €.
            assertEquals("~4,13 \u20ac", text(card, R.id.applicationPrice));
            // The total, 29.92 times 0.92, is 27.5264, shown as 27,53 €.
            assertEquals("8 free apps worth 27,53 \u20ac", snackbar(activity).getText().toString());

            // A currency the server has no rate for (an error status) leaves the stored rate as it was.
            Locale.setDefault(new Locale("de", "CH"));
            start();
            // No event marks the failed fetch, so real time passes and the looper runs once to let
            // any result land before the rate is read.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0.92f, new AppPreferences(RuntimeEnvironment.getApplication()).getExchangeRate(), 0f);
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void withNoServerItToastsAndRetriesUntilTheListArrives() throws Exception {
        // The port is kept so a server can later come back at the address the app already uses.
        int port = URI.create(host.server.url()).getPort();
        // The server is closed before launch, so both the list fetch and the exchange-rate fetch
        // fail.
        host.server.close();
        MainActivity activity = AppHost.launch().get();
        AppHost.waitFor(MainActivityTest::showedBoth);
        // No adapter is set while the list has not arrived.
        assertEquals(null, activity.recyclerViewApplications.getAdapter());
        // A sort picked meanwhile is kept for the list to come.
        assertTrue(activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.menu_sort_price)));

        host.server = new ApiStubServer(port);
        // Five seconds of looper time, one retry delay, lets the next retry reach the new server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.waitFor(() -> activity.recyclerViewApplications.getAdapter() != null);
        // The list arrives in price order, the sort picked while it was failing, with the ad rows
        // at 2 and 7.
        assertEquals(Arrays.asList("Chess Coach", "Weather Deck", "ad", "Sketch Studio", "Stargazer Pro", "Budget Buddy",
                "Metronome Plus", "ad", "Pixel Forge", "Note Keeper"), rows(activity.recyclerViewApplications));
    }

    static boolean showedBoth() {
        // Each toast is matched by its exact text and stays counted once shown.
        return ShadowToast.showedToast("error loading apps") && ShadowToast.showedToast("error loading exchange rate");
    }

    @Test
    public void retriesAtMostTenTimes() throws Exception {
        host.server.close();
        AppHost.launch();
        AppHost.waitFor(MainActivityTest::showedBoth);
        // The exchange rate's toast, the first failure's, then one a retry, 5 s apart.
        for (int retry = 1; retry <= 10; retry++) {
            // After retry r the count is 2 + r, so retry 10 gives 12.
            int toasts = 2 + retry;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppHost.waitFor(() -> ShadowToast.shownToastCount() == toasts);
        }
        // Ten more seconds spans two more retry delays, and neither of them may add a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 12: the tenth retry was the last.
        assertEquals(12, ShadowToast.shownToastCount());
    }

    @Test
    public void pullToRefreshFetchesAgainAndStopsTheSpinner() throws Exception {
        MainActivity activity = start();
        // A filter is applied first, so the list after the refresh shows whether the filter
        // survives it.
        search(activity, "chess");
        assertEquals(Arrays.asList("Chess Coach"), rows(activity.recyclerViewApplications));

        // The layout's own pull gesture ends in an animation that Robolectric doesn't draw: its listener is called as
        // the gesture's end calls it.
        SwipeRefreshLayout refresh = activity.swipeRefreshLayout;
        // The listener is a private field reached by reflection; a different field name would
        // throw NoSuchFieldException here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first so the test can see the activity turn it off when the
        // fetch ends.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        AppHost.waitFor(() -> !refresh.isRefreshing());
        // The refreshed list is the whole newest list, not filtered by the query still in the
        // search box.
        assertEquals(NEWEST, rows(activity.recyclerViewApplications));
    }

    static void search(MainActivity activity, String query) {
        SearchView searchView = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // false sets the text without submitting, so filtering follows text changes alone.
        searchView.setQuery(query, false);
    }

    @Test
    public void searchFiltersTheWholeListByTitle() throws Exception {
        MainActivity activity = start();
        RecyclerView list = activity.recyclerViewApplications;
        // Mixed case still matches Chess Coach, so matching ignores case.
        search(activity, "cHeSs");
        assertEquals(Arrays.asList("Chess Coach"), rows(list));
        // Six titles contain o. With six apps only position 2 gets an ad row, because the list
        // ends before position 7.
        search(activity, "o");
        assertEquals(Arrays.asList("Sketch Studio", "Chess Coach", "ad", "Metronome Plus", "Note Keeper",
                "Pixel Forge", "Stargazer Pro"), rows(list));
        search(activity, "");
        // An empty query brings back the whole list.
        assertEquals(NEWEST, rows(list));
    }

    @Test
    public void eachSortOrdersTheListAndIsSaved() throws Exception {
        MainActivity activity = start();
        // Each entry holds the menu id, the SortOrder expected in preferences, and then the eight
        // titles in that order.
        Object[][] sorts = {
                {R.id.menu_sort_price, SortOrder.PRICE, "Chess Coach", "Weather Deck", "Sketch Studio", "Stargazer Pro",
                        "Budget Buddy", "Metronome Plus", "Pixel Forge", "Note Keeper"},
                {R.id.menu_sort_rating, SortOrder.RATING, "Metronome Plus", "Chess Coach", "Stargazer Pro", "Budget Buddy",
                        "Weather Deck", "Pixel Forge", "Sketch Studio", "Note Keeper"},
                {R.id.menu_sort_downloads, SortOrder.DOWNLOADS, "Note Keeper", "Weather Deck", "Sketch Studio",
                        "Stargazer Pro", "Chess Coach", "Metronome Plus", "Budget Buddy", "Pixel Forge"},
                {R.id.menu_sort_newest, SortOrder.NEWEST, "Sketch Studio", "Budget Buddy", "Chess Coach", "Weather Deck",
                        "Metronome Plus", "Note Keeper", "Pixel Forge", "Stargazer Pro"},
                {R.id.menu_sort_expiration, SortOrder.EXPIRATION, "Metronome Plus", "Weather Deck", "Pixel Forge",
                        "Budget Buddy", "Stargazer Pro", "Chess Coach", "Sketch Studio", "Note Keeper"},
        };
        for (Object[] sort : sorts) {
            assertTrue(activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem((Integer) sort[0])));
            List<String> expected = new ArrayList<>();
            for (int i = 2; i < sort.length; i++) expected.add((String) sort[i]);
            // The ads go in at 2 and then at 7, counted after the first insert, which gives the
            // same layout as NEWEST.
            expected.add(2, "ad");
            expected.add(7, "ad");
            assertEquals(expected, rows(activity.recyclerViewApplications));
            // The choice is saved at once, not only when the screen closes.
            assertEquals(sort[1], new AppPreferences(activity).getOrderBy());
        }

        // A new start in the same test reads the saved order, so expiration is checked and
        // Metronome Plus comes first.
        MainActivity again = start();
        assertTrue(again.toolbar.getMenu().findItem(R.id.menu_sort_expiration).isChecked());
        assertFalse(again.toolbar.getMenu().findItem(R.id.menu_sort_newest).isChecked());
        assertEquals("Metronome Plus", rows(again.recyclerViewApplications).get(0));
    }

    @Test
    public void aCardOpensTheStorePage() throws Exception {
        MainActivity activity = start();
        View card = activity.recyclerViewApplications.findViewHolderForAdapterPosition(0).itemView;
        // The referrer value is URL-encoded as a single query parameter.
        String query = "?id=com.example.sketchstudio&referrer=utm_source%3Dcom.obmeno.freeappsnow%26utm_medium%3DApp%26utm_content%3Dfree_apps";

        // A tap on the card starts a view intent for a market: details link.
        card.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details" + query, market.getDataString());

        // Where nothing handles market: links, the price opens the store's web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details" + query));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checking on, Robolectric rejects intents that no activity resolves. The market:
        // link then fails, and only the registered browser can take the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.findViewById(R.id.applicationPrice).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
