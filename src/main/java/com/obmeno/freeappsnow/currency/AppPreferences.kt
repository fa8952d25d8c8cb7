/*
 * Stores user settings in the default shared preferences, with keys taken from string resources
 * except the sort order. Getters return a fixed default when a key is unset, and setters write
 * through an editor with apply, which updates memory at once and saves to disk in the background.
 */
package com.obmeno.freeappsnow.currency

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.obmeno.freeappsnow.R
import com.obmeno.freeappsnow.currency.sorting.SortOrder

class AppPreferences(private val context: Context) {

    private val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

    fun getIsEnabled() : Boolean {
        return preferences.getBoolean(context.getString(R.string.enabled_notification_preference), true)
    }

    fun getExchangeRate() : Float {
        return preferences.getFloat(context.getString(R.string.exchange_rate_preference), 1.0f)
    }

    fun setExchangeRate(exchangeRate : Float){
        val editor = preferences.edit()
        editor.putFloat(context.getString(R.string.exchange_rate_preference), exchangeRate)
        editor.apply()
    }

    fun isHidePaid() : Boolean {
        return preferences.getBoolean(context.getString(R.string.hide_paid_preference), false)
    }

    fun isHideInstalled() : Boolean {
        return preferences.getBoolean(context.getString(R.string.hide_installed_preference), false)
    }

    fun getOrderBy() : SortOrder {
        // The stored int is an index into SortOrder.values(), and 0 gives NEWEST when nothing is
        // saved. A value outside the enum's range throws, and reordering the enum changes what
        // saved values mean.
        return SortOrder.values()[preferences.getInt("ORDER_BY", 0)]
    }

    fun setOrderBy(orderBy: SortOrder){
        val editor = preferences.edit()
        editor.putInt("ORDER_BY", orderBy.ordinal)
        editor.apply()
    }
}
