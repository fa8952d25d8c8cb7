/*
 * Sort keys for the app list, which AppPreferences saves by ordinal.
 */
package com.obmeno.freeappsnow.currency.sorting

enum class SortOrder {
    NEWEST,
    DOWNLOADS,
    PRICE,
    RATING,
    EXPIRATION
}
