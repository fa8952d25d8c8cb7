/*
 * Formats application entries for display and opens their store pages. getBadgeText builds the ads
 * and in-app label. parseOfferEndDate turns the offer end string into a Date, which formatTimeLeft
 * reduces to one coarse countdown unit. openStorePage launches a store intent and falls back to a
 * web link. The object holds no state, so the calls can come in any order.
 */
package com.obmeno.freeappsnow.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obmeno.freeappsnow.R
import com.obmeno.freeappsnow.model.ApplicationItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object AppHelper {

    /**
     * Joins the ads label and the in-app label with a bullet only when both flags are set; when
     * neither flag is set the result has no text.
     */
    fun getBadgeText(context: Context, applicationItem: ApplicationItem): String {
        var inAppsAddsText = ""
        if (applicationItem.containsAds) {
            inAppsAddsText += context.resources.getString(R.string.ads)
        }
        if (applicationItem.containsInapp) {
            if (inAppsAddsText != "") {
                inAppsAddsText += " \u2022 "
            }
            inAppsAddsText += context.resources.getString(R.string.in_app)
        }
        return inAppsAddsText
    }

    fun parseOfferEndDate(offerEndDate: String): Date {
        // Times carry no zone and are read as UTC. A new formatter is built on each call, so no
        // instance is shared between threads. Text that does not match the pattern makes parse
        // throw ParseException.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDateFormat.parse(offerEndDate)!!
    }

    fun formatTimeLeft(context: Context, endTime: Date): String {
        val today = Date()
        val duration: Long = endTime.time - today.time

        // Each unit truncates toward zero, so the largest nonzero unit wins below: 36 hours left
        // gives 1 day, and 90 minutes gives 0 days and 1 hour. An end time already passed leaves
        // all three at zero or below and lands in the minutes branch.
        val daysLeft = (duration / (1000 * 60 * 60 * 24)).toInt()
        val hoursLeft = (duration / (1000 * 60 * 60)).toInt()
        val minutesLeft = (duration / (1000 * 60)).toInt()

        if (daysLeft > 0) {
            return if (daysLeft == 1) {
                daysLeft.toString() + " " + context.resources.getString(R.string.day_left)
            } else {
                daysLeft.toString() + " " + context.resources.getString(R.string.days_left)
            }
        } else if (hoursLeft > 0) {
            return if (hoursLeft == 1) {
                hoursLeft.toString() + " " + context.resources.getString(R.string.hour_left)
            } else {
                hoursLeft.toString() + " " + context.resources.getString(R.string.hours_left)
            }
        } else {
            return if (minutesLeft == 1) {
                minutesLeft.toString() + " " + context.resources.getString(R.string.minute_left)
            } else {
                minutesLeft.toString() + " " + context.resources.getString(R.string.minutes_left)
            }
        }

    }

    fun openStorePage(context: Context, applicationItem: ApplicationItem) {
        val packageName: String = applicationItem.packageName
        // Tries the market scheme first. If no activity handles it, the same details link opens
        // over https instead, and a failure of that second start is not caught here.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3Dcom.obmeno.freeappsnow%26utm_medium%3DApp%26utm_content%3Dfree_apps")))
        } catch (exception: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dcom.obmeno.freeappsnow%26utm_medium%3DApp%26utm_content%3Dfree_apps")))
        }
    }
}
