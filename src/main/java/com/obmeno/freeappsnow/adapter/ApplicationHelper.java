/*
 * Static helpers for app rows: opening an entry's store page, building its ads and in-app badge
 * text, and describing the time left until its expiration date. Each takes the Context only to
 * start activities or read string resources.
 */
package com.obmeno.freeappsnow.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obmeno.freeappsnow.R;
import com.obmeno.freeappsnow.model.AppEntry;

import java.util.Date;

public class ApplicationHelper {

    public static void openInStore(final Context context, final AppEntry entry) {
        final String packageName = entry.getPackageName();
        try {
            // The market: URI is tried first; if no installed activity handles it,
            // ActivityNotFoundException leads to the same page over https with the same referrer,
            // and that second start is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3Dcom.obmeno.freeappsnow%26utm_medium%3DApp%26utm_content%3Dfree_apps")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dcom.obmeno.freeappsnow%26utm_medium%3DApp%26utm_content%3Dfree_apps")));
        }
    }

    public static String getBadges(final Context context, final AppEntry entry) {
        String badges = "";
        if (entry.hasAds()) {
            badges += context.getResources().getString(R.string.contains_ads);
        }
        if (entry.hasInAppPurchases()) {
            // The bullet separator is added only when the ads badge came first; with neither flag
            // set the result is an empty string.
            if (!badges.equals("")) {
                badges += " \u2022 ";
            }
            badges += context.getResources().getString(R.string.contains_inapp);
        }
        return badges;
    }

    public static String formatTimeLeft(final Context context, final Date removedDate) {
        String timeleft = "";
        Date now = new Date();
        int days, hours, minutes;
        // Milliseconds left until removedDate; each unit below is this value truncated toward
        // zero, and the largest positive unit wins. For 36 hours left, days is 1 and gives "1
        // day"; for 90 minutes, hours is 1. Under a minute shows "0 minutes", and a date five
        // minutes past gives "-5 minutes".
        long difference = removedDate.getTime() - now.getTime();

        days = (int) (difference / (1000 * 60 * 60 * 24));
        hours = (int) (difference / (1000 * 60 * 60));
        minutes = (int) (difference / (1000 * 60));

        if (days > 0) {
            if (days == 1) {
                timeleft = days + " " + context.getResources().getString(R.string.day);
            } else {
                timeleft = days + " " + context.getResources().getString(R.string.days);
            }
        } else if (hours > 0) {
            if (hours == 1) {
                timeleft = hours + " " + context.getResources().getString(R.string.hour);
            } else {
                timeleft = hours + " " + context.getResources().getString(R.string.hours);
            }
        } else {
            if (minutes == 1) {
                timeleft = minutes + " " + context.getResources().getString(R.string.minute);
            } else {
                timeleft = minutes + " " + context.getResources().getString(R.string.minutes);
            }
        }

        return (timeleft);
    }

}
