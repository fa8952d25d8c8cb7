/*
 * Wraps a single currency rate parsed by Gson from the rate key.
 */
package com.obmeno.freeappsnow.model

import com.google.gson.annotations.SerializedName

data class ExchangeRate(
        @SerializedName("rate")
        var rate: Float
) {
}
