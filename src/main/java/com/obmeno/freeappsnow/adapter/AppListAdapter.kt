/*
 * Feeds a RecyclerView with free-app cards interleaved with native ad rows. getItemViewType picks
 * the row kind from the shared AppState ad settings, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder sends each row to bindAppItem or bindNativeAd. App rows read the
 * item at the same position and use AppHelper for badges, countdowns and store links. Ad rows pull
 * one ad from Appodeal and re-post themselves until one is available. Ad rows take positions
 * inside the item count, so positions index the item list directly.
 */
package com.obmeno.freeappsnow.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeAd
import com.appodeal.ads.NativeAdView
import com.appodeal.ads.NativeIconView
import com.bumptech.glide.Glide
import com.obmeno.freeappsnow.R
import com.obmeno.freeappsnow.currency.AppPreferences
import com.obmeno.freeappsnow.model.ApplicationItem
import com.obmeno.freeappsnow.repository.AppState
import java.util.ArrayList
import java.util.Currency
import java.util.Locale

class AppListAdapter(
    private var items: List<ApplicationItem>?,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter until setItems is called again; every row is then rebound.
     */
    fun setItems(applicationItemList: List<ApplicationItem>) {
        val list = ArrayList<ApplicationItem>(applicationItemList.size)
        items = list
        list.addAll(applicationItemList)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // items starts as whatever the constructor received, and a null list throws here, so a
        // non-null list must be in place before the RecyclerView asks for a count.
        return items!!.size
    }

    // From firstAdPosition on, every adInterval-th row is a native ad (type 1).
    override fun getItemViewType(position: Int): Int {
        if (position < AppState.firstAdPosition) {
            return 0
        }
        // adInterval must be nonzero or the modulo throws. Example: firstAdPosition 3 and
        // adInterval 5 put ads at positions 3, 8 and 13.
        return if ((position - AppState.firstAdPosition) % AppState.adInterval == 0) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because onCreateViewHolder builds an AppViewHolder for type 0 and an
        // AdViewHolder for any other type.
        when (getItemViewType(position)) {
            0 -> bindAppItem(holder as AppViewHolder, position)
            1 -> bindNativeAd(holder as AdViewHolder)
        }
    }

    inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * One Runnable per holder, kept in a field so that removeCallbacks in bindNativeAd can
         * find and cancel this same instance.
         */
        val retry = Runnable { bindNativeAd(this) }
    }

    inner class AppViewHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {
        val card: CardView = viewItem.findViewById(R.id.cardViewApplication)
        val icon: ImageView = viewItem.findViewById(R.id.applicationIcon)
        val title: TextView = viewItem.findViewById(R.id.applicationTitle)
        val developer: TextView = viewItem.findViewById(R.id.applicationDeveloper)
        val price: Button = viewItem.findViewById(R.id.applicationPrice)
        val inAppAds: TextView = viewItem.findViewById(R.id.applicationAdsInApp)
        val stars: TextView = viewItem.findViewById(R.id.applicationStars)
        val downloads: TextView = viewItem.findViewById(R.id.applicationDownloads)
        val time: TextView = viewItem.findViewById(R.id.applicationTime)

        init {
            // Set once per holder rather than on each bind, since the flag stays on the Button
            // when the holder is reused.
            price.paintFlags = price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            0 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.app_card_item_layout, parent, false)
                AppViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.app_native_layout, parent, false)
                AdViewHolder(view)
            }
        }
    }

    private fun bindNativeAd(holder: AdViewHolder) {
        // The root of app_native_layout must be a NativeAdView, or this cast throws.
        val nativeAdView = holder.itemView as NativeAdView
        // A rebind replaces the row's pending retry rather than adding another.
        nativeAdView.removeCallbacks(holder.retry)

        val nativeAds: List<NativeAd> = Appodeal.getNativeAds(1)
        if (nativeAds.size > 0) {
            val nativeAd: NativeAd = nativeAds[0]
            Log.d("Appodeal", "nativeAd.getAdProvider()" + nativeAd.adProvider)
            val nativeIconView = nativeAdView.findViewById<NativeIconView>(com.appodeal.ads.R.id.native_icon_view)
            nativeAdView.setNativeIconView(nativeIconView)

            val titleView = nativeAdView.findViewById<TextView>(R.id.title)
            titleView.text = nativeAd.title
            nativeAdView.setTitleView(titleView)

            val descriptionView = nativeAdView.findViewById<TextView>(R.id.description)
            descriptionView.text = nativeAd.description
            nativeAdView.setDescriptionView(descriptionView)

            val ratingTextView = nativeAdView.findViewById<TextView>(R.id.rating)
            // Ratings of 1.1 and below hide both the number and the star, and INVISIBLE keeps
            // their space so the row layout does not shift. A rating of 4.5 shows as 4.50.
            if (nativeAd.rating > 1.1) {
                ratingTextView.text = String.format("%.2f", nativeAd.rating)
                ratingTextView.visibility = View.VISIBLE
                nativeAdView.findViewById<View>(R.id.native_ad_star_icon).visibility = View.VISIBLE
            } else {
                ratingTextView.visibility = View.INVISIBLE
                val ratingStarImageView = nativeAdView.findViewById<View>(R.id.native_ad_star_icon)
                ratingStarImageView.visibility = View.INVISIBLE
            }

            val callToActionView = nativeAdView.findViewById<Button>(R.id.cta)
            callToActionView.text = nativeAd.callToAction
            nativeAdView.setCallToActionView(callToActionView)

            val providerView = nativeAd.getProviderView(context)
            if (providerView != null) {
                // An Android view can have only one parent, so the provider view is detached from
                // any earlier container before it is added here. The container is also emptied so
                // that rebinding does not stack views.
                val providerViewParent = providerView.parent
                if (providerViewParent is ViewGroup) {
                    providerViewParent.removeView(providerView)
                }
                val providerViewContainer = nativeAdView.findViewById<FrameLayout>(R.id.provider_view)
                providerViewContainer.removeAllViews()
                providerViewContainer.addView(providerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            nativeAdView.setProviderView(providerView)

            // Registration comes after all asset views are set. The next line then asks Appodeal
            // to load another native ad, which requires the context to be an Activity.
            nativeAdView.registerView(nativeAd)
            nativeAdView.visibility = View.VISIBLE
            Appodeal.cache(context as Activity, Appodeal.NATIVE)
        } else {
            // No native ad loaded yet; try again shortly.
            // Retries every 500 ms while the row is on screen; a row taken off the window holds
            // its retry until it is attached again.
            nativeAdView.postDelayed(holder.retry, 500)
        }
    }

    private fun bindAppItem(holder: AppViewHolder, position: Int) {
        // Positions index items directly, so the list must be non-null and must cover every bound
        // position.
        val app = items!![position]

        Glide.with(context)
            .load(app.iconUrl + "=w300")
            .into(holder.icon)
        holder.title.text = app.nameEn
        holder.developer.text = app.devName

        val prefix = if (AppState.showConvertedPrice) "~" else ""
        // Once a rate has loaded, the price is scaled by the stored exchange rate and marked with
        // "~". For example, 2.00 with rate 1.5 shows "~3.00". The symbol follows the device locale,
        // and Currency.getInstance throws for a locale without a country.
        val price = if (AppState.showConvertedPrice) app.orgPrice * AppPreferences(context).getExchangeRate() else app.orgPrice
        // Uses the default locale, so the decimal separator follows the device, giving "2,50" in
        // some locales.
        val priceText = String.format("%.2f", price)
        holder.price.text = prefix + priceText + " " + Currency.getInstance(Locale.getDefault()).symbol

        holder.inAppAds.text = AppHelper.getBadgeText(context, app)

        holder.stars.text = String.format("%.2f", app.rating)

        // Groups digits according to the default locale: 1234567 becomes 1,234,567 in an English
        // locale.
        holder.downloads.text = String.format("%,d", app.numDownloads)

        // Parsing throws if offerEndDate does not match the UTC pattern in AppHelper, which fails
        // this bind.
        holder.time.text = AppHelper.formatTimeLeft(context, AppHelper.parseOfferEndDate(app.offerEndDate))

        // Listeners are set on every bind, so a recycled holder always opens the store page of its
        // current app.
        holder.price.setOnClickListener { AppHelper.openStorePage(context, app) }
        holder.card.setOnClickListener { AppHelper.openStorePage(context, app) }
    }

}
