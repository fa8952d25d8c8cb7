/*
 * Robolectric tests of the settings that hide installed and paid apps. The first test drives the
 * real screens: it installs a package, opens the settings screen through the main activity's menu,
 * taps a switch, and checks the main list once the main activity is back in front. The second test
 * flips the two preferences one at a time and checks what AppUtils.filterItems keeps at each step.
 * Both tests rely on Robolectric giving each test a fresh application with default preferences.
 */
package com.obmeno.freeappsnow;

import static com.obmeno.freeappsnow.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obmeno.freeappsnow.currency.AppPreferences;
import com.obmeno.freeappsnow.model.ApplicationItem;
import com.obmeno.freeappsnow.repository.AppUtils;
import com.obmeno.freeappsnow.settings.SettingsPrefActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public AppHost host = new AppHost();

    /** Taps the settings screen's switch at the given row. */
    static void tap(SettingsPrefActivity settings, int row) {
        ListView list = settings.getListView();
        // performItemClick needs the row's view, so the adapter builds one for that row, and the
        // click carries the row's own id from the list.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
    }

    @Test
    public void hideInstalledOnTheSettingsScreenDropsInstalledAppsFromTheList() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.chesscoach";
        // The package is installed before the main activity starts, so the list it loads already
        // knows about this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        AppHost.waitFor(() -> activity.recyclerViewApplications.getAdapter() != null);
        // Before the setting changes, the installed app is still listed, here in the fourth row.
        assertEquals("Chess Coach", rows(activity.recyclerViewApplications).get(3));

        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.action_settings));
        // Under Robolectric, the menu item only records the intent, so the test launches the
        // settings activity from that intent itself.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Main is paused and stopped first, as it would be while the settings screen covers it.
        main.pause().stop();
        ActivityController<SettingsPrefActivity> settings = Robolectric.buildActivity(SettingsPrefActivity.class, opened).setup();
        // The screen has exactly three rows, so tapping row 1 reaches the preference this test
        // expects.
        assertEquals(3, settings.get().getListView().getCount());
        tap(settings.get(), 1);
        settings.pause().stop().destroy();
        // Restart and resume bring main back to the front, and the list must show the new setting
        // by then.
        main.restart().resume();

        // Chess Coach is gone, and both ad entries keep their places in the list.
        assertEquals(Arrays.asList("Sketch Studio", "Budget Buddy", "ad", "Weather Deck", "Metronome Plus",
                "Note Keeper", "Pixel Forge", "ad", "Stargazer Pro"), rows(activity.recyclerViewApplications));
    }

    @Test
    public void filterItemsDropsInstalledThenPaidApps() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(context);
        ApplicationItem free = new ApplicationItem(1, "free.app", "Free", "", 0, 0f, "", "", 1f, false, false, false);
        ApplicationItem paid = new ApplicationItem(2, "paid.app", "Paid", "", 0, 0f, "", "", 1f, false, false, true);
        ApplicationItem installedPaid = new ApplicationItem(3, "installed.app", "Installed", "", 0, 0f, "", "", 1f, false, false, true);
        List<ApplicationItem> items = Arrays.asList(free, paid, installedPaid);
        List<String> installed = Arrays.asList("installed.app");

        // With nothing set yet, every item is kept. Arrays.asList cannot shrink, so filterItems
        // has to return a new list whenever it drops an item.
        assertEquals(items, AppUtils.INSTANCE.filterItems(items, preferences, installed));
        set(context, R.string.hide_installed_preference, true);
        assertEquals(Arrays.asList(free, paid), AppUtils.INSTANCE.filterItems(items, preferences, installed));
        set(context, R.string.hide_paid_preference, true);
        // With both filters on, paid is dropped for being paid, and installedPaid for being both
        // paid and installed.
        assertEquals(Arrays.asList(free), AppUtils.INSTANCE.filterItems(items, preferences, installed));
        set(context, R.string.hide_installed_preference, false);
        // installedPaid stays out with hide installed off, because hide paid alone drops it.
        assertEquals(Arrays.asList(free), AppUtils.INSTANCE.filterItems(items, preferences, installed));
        assertEquals(3, items.size());
    }

    static void set(Context context, int key, boolean value) {
        // commit writes before it returns, and the key is the resource's text, not its id.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(key), value).commit();
    }
}
