/*
 * Feeds a RecyclerView with a list of free app entries mixed with native ad rows. getItemViewType
 * decides for each position whether a row is an app card (type 0) or an ad (type 1), using
 * AppConfig's first ad position and interval. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder passes the row to bindApplication or bindAdCard. Ad rows take one ad from
 * Appodeal at bind time and, when none is ready, repost a per-holder retry until one arrives. App
 * rows fill text, icon and price from the entry at the same position and send clicks to the store
 * through ApplicationHelper.
 */
package com.obmeno.freeappsnow.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;
import com.bumptech.glide.Glide;
import com.obmeno.freeappsnow.R;
import com.obmeno.freeappsnow.config.AppConfig;
import com.obmeno.freeappsnow.model.AppEntry;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class ApplicationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Row data indexed by adapter position; the constructor keeps the caller's list itself, while
     * setApplications swaps in a copy.
     */
    private List<AppEntry> applications;

    public ApplicationAdapter(List<AppEntry> applications, Context context) {
        this.context = context;
        this.applications = applications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // getItemViewType produces only types 0 and 1, so the null return is reached only for
        // other values.
        switch (viewType) {
            case 0:
                View applicationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.application_item, parent, false);
                return new ApplicationViewHolder(applicationView);
            case 1:
                View includedAdUnitView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_banner_ad_unit, parent, false);
                return new AdViewHolder(includedAdUnitView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindApplication((ApplicationViewHolder) holder, position);
                break;
            case 1:
                bindAdCard((AdViewHolder) holder);
                break;
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter until
     * the next call; a null argument throws on size(). Every row is then rebound.
     */
    public void setApplications(List<AppEntry> applications) {
        this.applications = new ArrayList<>(applications.size());
        this.applications.addAll(applications);
        notifyDataSetChanged();
    }

    /**
     * Fills an ad row from the first native ad Appodeal has ready, or schedules another attempt.
     */
    private void bindAdCard(final AdViewHolder holder) {
        final NativeAdView nativeAdView = (NativeAdView) holder.itemView;
        // A rebind replaces the row's pending retry rather than adding another.
        nativeAdView.removeCallbacks(holder.retry);
        List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
        if (nativeAds.size() > 0) {
            NativeAd nativeAd = nativeAds.get(0);
            Log.d("Appodeal", "nativeAd.getAdProvider()" + nativeAd.getAdProvider());

            final ImageView iconView = (ImageView) nativeAdView.findViewById(R.id.native_icon_view);
            iconView.setImageBitmap(nativeAd.getIcon());
            nativeAdView.setIconView(iconView);

            final TextView titleView = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
            titleView.setText(nativeAd.getTitle());
            nativeAdView.setTitleView(titleView);

            final TextView descriptionView = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
            descriptionView.setText((nativeAd.getDescription()));
            nativeAdView.setDescriptionView(descriptionView);

            final TextView starsView = (TextView) nativeAdView.findViewById(R.id.native_ad_stars);
            // Stars show only for ratings above 1.1, formatted to two decimals, so 4.5 becomes
            // "4.50"; otherwise the star text and icon keep their space in the layout but are
            // hidden.
            if (nativeAd.getRating() > 1.1) {
                starsView.setText(String.format("%.2f", nativeAd.getRating()));
                starsView.setVisibility(View.VISIBLE);
                nativeAdView.findViewById(R.id.native_ad_star_icon).setVisibility(View.VISIBLE);
            } else {
                starsView.setVisibility(View.INVISIBLE);
                nativeAdView.findViewById(R.id.native_ad_star_icon).setVisibility(View.INVISIBLE);
            }

            final Button callToActionView = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
            callToActionView.setText((nativeAd.getCallToAction()));

            nativeAdView.setCallToActionView(callToActionView);

            View providerView = nativeAd.getProviderView(context);
            if (providerView != null) {
                // A view can have only one parent, so the provider view is detached from any
                // earlier parent before being added to this row's container, which is emptied
                // first.
                if (providerView.getParent() != null && providerView.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) providerView.getParent();
                    viewGroup.removeView(providerView);
                }
                FrameLayout providerViewContainer = (FrameLayout) nativeAdView.findViewById(R.id.provider_view);
                providerViewContainer.removeAllViews();
                providerViewContainer.addView(providerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            nativeAdView.setProviderView(providerView);
            nativeAdView.registerView(nativeAd);
            nativeAdView.setVisibility(View.VISIBLE);
            // Asks Appodeal to load another native ad for later rows; the context passed to the
            // constructor must be an Activity or this cast throws.
            Appodeal.cache((Activity) context, Appodeal.NATIVE);
        } else {
            // In case there is no ad served from Appodeal, wait and retry
            // Retries every 500 ms while the row is on screen, binding the same holder each time; a
            // row taken off the window holds its retry until it is attached again.
            nativeAdView.postDelayed(holder.retry, 500);
        }
    }

    private void bindApplication(final ApplicationViewHolder holder, final int position) {
        final AppEntry entry = applications.get(position);
        // The icon URL gets the suffix "=w300" appended before Glide loads it into the row.
        Glide.with(context).load(entry.getIconUrl() + "=w300").into(holder.applicationIcon);
        holder.applicationTitle.setText(entry.getTitle());
        holder.applicationDeveloper.setText(entry.getDeveloper());

        // With showConvertedPrice the price is multiplied by exchangeRate and marked with a tilde:
        // price 1.99 and rate 2.0 give "~3.98", followed by the currency symbol of the default
        // locale; otherwise the raw price is shown. Currency.getInstance throws
        // IllegalArgumentException when the default locale has no supported country.
        String priceText = (AppConfig.showConvertedPrice ? "~" : "") + String.format("%.2f", (AppConfig.showConvertedPrice ? entry.getPrice() * AppConfig.exchangeRate : entry.getPrice()));
        holder.applicationPrice.setText(priceText + " " + Currency.getInstance(Locale.getDefault()).getSymbol());
        holder.applicationAdsInApp.setText(ApplicationHelper.getBadges(context, entry));

        holder.applicationStars.setText(String.format("%.2f", entry.getRating()));

        // Grouping separators follow the default locale, so 1500000 shows as "1,500,000".
        holder.applicationDownloads.setText(String.format("%,d", entry.getDownloads()));

        holder.applicationTime.setText(ApplicationHelper.formatTimeLeft(context, entry.getExpirationDate()));

        // Both the price button and the whole card open the store page of the entry captured at
        // this bind; a rebind replaces these listeners, so a reused row never opens an old entry.
        holder.applicationPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationHelper.openInStore(context, entry);
            }
        });

        holder.cardViewApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationHelper.openInStore(context, entry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (applications.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Positions before firstAdPosition are always apps; from there every adInterval-th
        // position is an ad. With firstAdPosition 3 and adInterval 5, positions 3, 8 and 13 are
        // ads. adInterval must not be zero, or the modulo throws.
        if (position < AppConfig.firstAdPosition) {
            return 0;
        }
        if ((position - AppConfig.firstAdPosition) % AppConfig.adInterval == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    class ApplicationViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cardViewApplication)
        CardView cardViewApplication;

        @BindView(R.id.applicationIcon)
        ImageView applicationIcon;

        @BindView(R.id.applicationTitle)
        TextView applicationTitle;

        @BindView(R.id.applicationDeveloper)
        TextView applicationDeveloper;

        @BindView(R.id.applicationPrice)
        Button applicationPrice;

        @BindView(R.id.applicationAdsInApp)
        TextView applicationAdsInApp;

        @BindView(R.id.applicationStars)
        TextView applicationStars;

        @BindView(R.id.applicationDownloads)
        TextView applicationDownloads;

        @BindView(R.id.applicationTime)
        TextView applicationTime;

        ApplicationViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Price text is struck through once per holder; the flag persists across rebinds
            // because setText does not reset paint flags.
            applicationPrice.setPaintFlags(applicationPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * One Runnable per holder lets bindAdCard cancel the pending retry with removeCallbacks
         * before posting a new one.
         */
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                bindAdCard(AdViewHolder.this); // wait a little and try filling the ad view again
            }
        };

        AdViewHolder(View v) {
            super(v);
        }
    }

}
