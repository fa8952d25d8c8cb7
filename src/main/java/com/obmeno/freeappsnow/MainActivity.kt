/*
 * Shows a list of free apps loaded from a Retrofit service, with ad placeholders mixed into the
 * list. onCreate sets up ads and views, then starts two asynchronous calls: one for an exchange
 * rate and one for the app list. On a successful list response, AppsCallback stores the raw items
 * in apps, shows a count-and-price snackbar, creates the adapter once, and calls applySort.
 * Search, the sort menu and onResume all rebuild the displayed list from apps through applySort,
 * which filters, sorts and inserts placeholders. Failed list fetches are retried on a delay, up to
 * a fixed count.
 */
package com.obmeno.freeappsnow

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.ButterKnife
import com.appodeal.ads.Appodeal
import com.appodeal.ads.Native
import com.google.android.material.snackbar.Snackbar
import com.obmeno.freeappsnow.adapter.AppHelper
import com.obmeno.freeappsnow.adapter.AppListAdapter
import com.obmeno.freeappsnow.changelog.ChangelogDialogFragment
import com.obmeno.freeappsnow.currency.AppPreferences
import com.obmeno.freeappsnow.currency.FreeAppNowService
import com.obmeno.freeappsnow.currency.sorting.SortOrder
import com.obmeno.freeappsnow.model.ApplicationItem
import com.obmeno.freeappsnow.model.ExchangeRate
import com.obmeno.freeappsnow.repository.AppState
import com.obmeno.freeappsnow.repository.AppUtils
import com.obmeno.freeappsnow.settings.SettingsPrefActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Currency
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * The unfiltered list from the last successful response. It stays null until then, and search,
     * sort and onResume all start from it.
     */
    private var apps: List<ApplicationItem>? = null
    /**
     * Created only on the first successful response. applySort dereferences it with !!, so
     * applySort must not run before that.
     */
    private var adapter: AppListAdapter? = null
    private lateinit var preferences: AppPreferences
    /**
     * Counts retries scheduled by AppsCallback.onFailure. Once it reaches 10, no further retry is
     * posted.
     */
    private var retryCount = 0

    lateinit var toolbar: Toolbar
    lateinit var progressBar: ProgressBar
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerViewApplications: RecyclerView

    /**
     * Inserts a blank item at index firstAdPosition and then every adInterval positions. The list
     * grows with each insert, so the stride counts the blank itself. With firstAdPosition 2,
     * adInterval 5 and 10 apps, blanks land at 2 and 7, giving 12 items. adInterval must be
     * positive for the loop to end.
     */
    private fun insertPlaceholders(list: MutableList<ApplicationItem>): List<ApplicationItem> {
        var i = AppState.firstAdPosition
        while (i < list.size) {
            list.add(i, ApplicationItem())
            i += AppState.adInterval
        }

        return list
    }



    /**
     * When the hide-installed preference is on, this drops every item whose packageName is among
     * the installed packages. For example, with items a, b and c, and b installed, the result is a
     * and c. Either way it returns a new mutable list that the caller may insert into.
     */
    private fun filterHiddenApps(list: List<ApplicationItem>): MutableList<ApplicationItem> {
        var filteredList: MutableList<ApplicationItem>

        if (preferences.isHideInstalled()) {
            filteredList = ArrayList()

            // The installed-package list is queried again on every call.
            val installedApps = getInstalledPackageNames()

            for (app in list) {
                if (!installedApps.contains(app.packageName)) {
                    filteredList.add(app)
                }
            }
        } else {
            // Copies the list so that insertPlaceholders never grows the caller's list.
            filteredList = list.toMutableList()
        }

        return filteredList
    }

    /**
     * Asynchronous: the result or error arrives in AppsCallback. The callback keeps the service so
     * it can retry.
     */
    private fun fetchApps(appService: FreeAppNowService) {
        val call = appService.getFreeApps()
        call.enqueue(AppsCallback(appService))
    }

    private fun fetchExchangeRate(appService: FreeAppNowService) {
        // The currency code comes from the default locale, the same one showAppCount uses for the
        // symbol.
        val currency: Currency = Currency.getInstance(Locale.getDefault())
        val currencyCode: String = currency.currencyCode
        val call: Call<ExchangeRate> = appService.getExchangeRate(currencyCode)

        // The rate is stored in preferences and later multiplies every price total in
        // showAppCount.
        val exchangeRateCallback = object : Callback<ExchangeRate> {
            // On failure the previously stored rate stays in use.
            override fun onFailure(call: Call<ExchangeRate>, e: Throwable) {
                Toast.makeText(this@MainActivity, "error loading exchange rate", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<ExchangeRate>, response: Response<ExchangeRate>) {
                // An error status has no body and leaves the stored rate as it was.
                val exchangeRate = response.body() ?: return
                AppState.showConvertedPrice = true
                preferences.setExchangeRate(exchangeRate.rate)
            }
        }

        call.enqueue(exchangeRateCallback)
    }


    /**
     * Returns the package name of every application the PackageManager reports as installed.
     * filterHiddenApps uses it to hide apps the user already has.
     */
    private fun getInstalledPackageNames(): ArrayList<String> {
        val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        val packageNames = ArrayList<String>(packages.size)

        for (packageInfo in packages) {
            packageNames.add(packageInfo.packageName)
        }

        return packageNames
    }

    // Before the first list arrives there is nothing to sort; the saved order applies when it does.
    private fun sortApps(sortOrder: SortOrder) {
        applySort(apps ?: return, sortOrder)
    }

    /**
     * Hides installed apps, then inserts blanks into that same mutable list. The return value of
     * insertPlaceholders is ignored because it works in place. The caller gets a read-only copy.
     */
    private fun processApps(list: List<ApplicationItem>): List<ApplicationItem>
    {
        val filteredItems = filterHiddenApps(list)
        insertPlaceholders(filteredItems)

        return filteredItems.toList()
    }

    /**
     * Sorts before processApps, so placeholders land at fixed positions in the final order rather
     * than being sorted among the apps. sortWith requires filterItems to return a mutable list.
     * Every search, sort change, response and resume goes through here to replace the adapter's
     * items.
     */
    private fun applySort(list: List<ApplicationItem>, sortOrder: SortOrder) {
        val findList = AppUtils.filterItems(list,preferences, AppUtils.getInstalledPackageNames(applicationContext))
        findList.sortWith(SortComparator(sortOrder))
        adapter!!.setItems(processApps(findList))
    }

    /**
     * Every order except EXPIRATION is descending, because it compares toCompare against app. For
     * example, appIds 3 and 7 give compare(3, 7) = 7.compareTo(3) = 1, so 7 comes first.
     * EXPIRATION compares app first, so the earliest end date comes first.
     */
    class SortComparator(private val sortOrder: SortOrder) : Comparator<ApplicationItem> {

        override fun compare(app: ApplicationItem, toCompare: ApplicationItem) = when (sortOrder) {
            SortOrder.NEWEST -> toCompare.appId.compareTo(app.appId)
            SortOrder.DOWNLOADS -> toCompare.numDownloads.compareTo(app.numDownloads)
            SortOrder.PRICE -> toCompare.orgPrice.compareTo(app.orgPrice)
            SortOrder.RATING -> toCompare.rating.compareTo(app.rating)
            SortOrder.EXPIRATION -> AppHelper
                                    .parseOfferEndDate(app.offerEndDate)
                                    .compareTo(AppHelper.parseOfferEndDate(toCompare.offerEndDate))
        }
    }

    /**
     * Sums orgPrice over the list and scales it by the stored exchange rate. For example, prices
     * 1.99 and 2.50 with rate 2 give "8.98" before the symbol. String.format without a locale uses
     * the default locale, so the decimal separator may be a comma.
     */
    private fun showAppCount(list: List<ApplicationItem>) {
        var totalPrice = 0f
        for (app in list) {
            totalPrice += app.orgPrice
        }

        val priceStr = String.format("%.2f", totalPrice * preferences.getExchangeRate())
        val currencyString = Currency.getInstance(Locale.getDefault()).symbol

        val message = getString(R.string.app_count_string, list.size, "$priceStr $currencyString")

        showSnackbar(message)
    }

    private fun showSnackbar(message: String) {
        val snackBar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        // snackbar_text is the Material Snackbar's own message view. It is centred here, since
        // Snackbar exposes no alignment setting.
        val snackBarText = snackBar.view.findViewById<TextView>(R.id.snackbar_text)
        snackBarText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        snackBar.show()
    }

    /**
     * setContentView and ButterKnife.bind come before any view field is read. preferences is
     * created before the fetches, whose callbacks read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)

        setSupportActionBar(toolbar)

        Appodeal.disableLocationPermissionCheck()
        Appodeal.disableWriteExternalStoragePermissionCheck()
        Appodeal.setRequiredNativeMediaAssetType(Native.MediaAssetType.ICON)
        Appodeal.setNativeAdType(Native.NativeAdType.NoVideo)
        Appodeal.setBannerViewId(R.id.appodealBannerView)
        Appodeal.setBannerAnimation(true)
        Appodeal.setSmartBanners(true)
        // Both banner and native ads are initialised. The banner is shown in the view set by
        // setBannerViewId, and three native ads are cached ahead of time.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER or Appodeal.NATIVE, true)
        Appodeal.cache(this, Appodeal.NATIVE, 3)
        Appodeal.show(this, Appodeal.BANNER_VIEW)
        preferences = AppPreferences(applicationContext)

        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        recyclerViewApplications.layoutManager = layoutManager

        // One service instance is shared by the exchange-rate call, the first list fetch,
        // pull-to-refresh and every retry.
        val freeAppsService = AppUtils.createFreeAppsService()
        fetchExchangeRate(freeAppsService)
        fetchApps(freeAppsService)

        swipeRefreshLayout = findViewById(R.id.srLayout)

        // A refresh reloads only the app list; the exchange rate is fetched once per onCreate.
        // AppsCallback clears the spinner on success, or after retries run out.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            fetchApps(freeAppsService)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        val menuItem = menu.findItem(R.id.action_search)
        val searchView = menuItem.actionView as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Matches a lowercase substring of nameEn against the full apps list, so each
            // keystroke starts from every app rather than from the previous result. An empty query
            // matches all apps. applySort then applies the usual filters, sort order and
            // placeholders.
            override fun onQueryTextChange(newText: String): Boolean {
                if (adapter == null || apps == null) {
                    return false
                }

                val searchString = newText.toLowerCase(Locale.ROOT)
                val appList = ArrayList<ApplicationItem>()

                for (app in apps!!) {
                    val appTitle = app.nameEn.toLowerCase(Locale.ROOT)

                    if (appTitle.contains(searchString)) {
                        appList.add(app)
                    }
                }

                applySort(appList, preferences.getOrderBy())
                return true
            }
        })

        // Select current sort order
        when(preferences.getOrderBy()){
            SortOrder.DOWNLOADS -> menu.findItem(R.id.menu_sort_downloads).isChecked = true
            SortOrder.EXPIRATION -> menu.findItem(R.id.menu_sort_expiration).isChecked = true
            SortOrder.NEWEST -> menu.findItem(R.id.menu_sort_newest).isChecked = true
            SortOrder.PRICE -> menu.findItem(R.id.menu_sort_price).isChecked = true
            SortOrder.RATING -> menu.findItem(R.id.menu_sort_rating).isChecked = true
        }

        // Any changelog dialog already attached under the same tag is removed in the same
        // transaction that shows the new one. This keeps at most one dialog in the fragment
        // manager.
        menu.findItem(R.id.action_changelog).setOnMenuItemClickListener {

            val changelogDialog = ChangelogDialogFragment()
            val fm: FragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fm.beginTransaction()
            val fragment: Fragment? = fm.findFragmentByTag("changelog_dialog")
            if (fragment != null) {
                transaction.remove(fragment)
            }
            changelogDialog.show(transaction, "changelog_dialog")

            true
        }

        return true
    }


    inner class AppsCallback(private val appService : FreeAppNowService) : Callback<List<ApplicationItem>> {
        override fun onFailure(call: Call<List<ApplicationItem>>, e: Throwable) {
            Toast.makeText(this@MainActivity, "error loading apps", Toast.LENGTH_SHORT).show()

            // Each failure schedules another fetch 5000 ms later on a Handler bound to the current
            // thread's looper. This repeats until retryCount reaches 10, and only then is the
            // refresh spinner cleared.
            if (retryCount < 10) {
                retryCount++
                Handler().postDelayed(RetryRunnable(), 5000)
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        /**
         * A response without a body, as on an error status, changes nothing on screen.
         */
        override fun onResponse(call: Call<List<ApplicationItem>>, response: Response<List<ApplicationItem>>) {
            if (response.body() != null) {
                apps = response.body()

                val list = ArrayList(apps!!)
                // The count and total are taken from the filtered list before placeholders are
                // inserted, so blanks are not counted.
                showAppCount(AppUtils.filterItems(list, preferences, AppUtils.getInstalledPackageNames(applicationContext)))

                // The adapter is built once. Its initial items are replaced straight away by the
                // applySort below, and later refreshes reach the screen only through applySort.
                if (adapter == null) {
                    adapter = AppListAdapter(processApps(list), this@MainActivity)
                    recyclerViewApplications.adapter = adapter
                }

                applySort(apps!!, preferences.getOrderBy())
                progressBar.visibility = View.GONE
                swipeRefreshLayout.isRefreshing = false
            }
        }

        inner class RetryRunnable : Runnable {
            override fun run() {
                fetchApps(appService)
            }
        }

    }

    /**
     * Each sort entry saves the order, re-sorts the current list and checks the item. Before the
     * first list arrives, only the saved order changes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_sort_newest -> {
                preferences.setOrderBy(SortOrder.NEWEST)
                sortApps(preferences.getOrderBy())
                item.isChecked = true
                true
            }
            R.id.menu_sort_price -> {
                preferences.setOrderBy(SortOrder.PRICE)
                sortApps(preferences.getOrderBy())
                item.isChecked = true
                true
            }
            R.id.menu_sort_rating -> {
                preferences.setOrderBy(SortOrder.RATING)
                sortApps(preferences.getOrderBy())
                item.isChecked = true
                true
            }
            R.id.menu_sort_downloads -> {
                preferences.setOrderBy(SortOrder.DOWNLOADS)
                sortApps(preferences.getOrderBy())
                item.isChecked = true
                true
            }
            R.id.menu_sort_expiration -> {
                preferences.setOrderBy(SortOrder.EXPIRATION)
                sortApps(preferences.getOrderBy())
                item.isChecked = true
                true
            }
            R.id.action_settings -> {val intent = Intent(this@MainActivity, SettingsPrefActivity::class.java)
                startActivity(intent)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Re-applies filtering and the stored order whenever the activity returns to the front, since
     * preferences may have changed meanwhile. The isInitialized check keeps this from reading
     * preferences before onCreate has set it.
     */
    override fun onResume() {
        super.onResume()

        if (apps != null && this::preferences.isInitialized) {
            applySort(apps!!, preferences.getOrderBy())
        }

        // Runs on every resume, not only the first.
        AppUtils.scheduleUpdateJob(applicationContext)
    }
}
