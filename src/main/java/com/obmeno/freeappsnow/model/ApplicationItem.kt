/*
 * Holds one app entry parsed from JSON by Gson, with each property bound to its JSON key through
 * SerializedName.
 */
package com.obmeno.freeappsnow.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; orgPrice is
 * the amount ShowNotificationJob sums.
 */
data class ApplicationItem(
        @SerializedName("app_id") val appId: Int = 0,
        @SerializedName("package_name") val packageName: String = "",
        @SerializedName("name_en") val nameEn: String = "",
        @SerializedName("dev_name") val devName: String = "",
        @SerializedName("num_downloads") val numDownloads: Int = 0,
        @SerializedName("rating") val rating: Float = 0.0F,
        @SerializedName("icon_url") val iconUrl: String = "",
        @SerializedName("offer_end_date") val offerEndDate: String = "",
        @SerializedName("org_price") val orgPrice: Float = 0.0F,
        @SerializedName("contains_inapp") val containsInapp: Boolean = false,
        @SerializedName("contains_ads") val containsAds: Boolean = false,
        @SerializedName("cumbrous") val isPaid: Boolean = false
)
