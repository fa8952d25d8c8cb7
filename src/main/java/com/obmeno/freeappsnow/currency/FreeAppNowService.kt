/*
 * Declares the Retrofit endpoints for the free apps list and exchange rates. Each method returns
 * an unexecuted Call that the caller must run synchronously or enqueue.
 */
package com.obmeno.freeappsnow.currency

import com.obmeno.freeappsnow.model.ApplicationItem
import com.obmeno.freeappsnow.model.ExchangeRate
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface FreeAppNowService {
    @GET(value = "api/v1/freeapps")
    @Headers(value = ["User-Agent: FreeAppsNow 1.4.7"])
    fun getFreeApps() : Call<List<ApplicationItem>>

    /**
     * The currency value is placed into the URL path, for example api/v1/exchangerates/EUR.
     */
    @GET(value = "api/v1/exchangerates/{currency}")
    fun getExchangeRate(@Path(value = "currency") currencyValue : String) : Call<ExchangeRate>
}
