/*
 * On each broadcast, builds an API client and requests two things: the exchange rate for the
 * default locale's currency and the list of free apps. It then posts one notification with the app
 * count and their combined original price. Both requests are enqueued back to back and finish
 * asynchronously. The rate callback stores the rate in AppPreferences, and the list callback reads
 * it back when it builds the text, so the rate used is whatever is stored when the list arrives.
 * Failed requests are ignored.
 */
package com.obmeno.freeappsnow.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.obmeno.freeappsnow.MainActivity;
import com.obmeno.freeappsnow.R;
import com.obmeno.freeappsnow.currency.AppPreferences;
import com.obmeno.freeappsnow.currency.FreeAppNowService;
import com.obmeno.freeappsnow.model.ApplicationItem;
import com.obmeno.freeappsnow.model.ExchangeRate;
import com.obmeno.freeappsnow.repository.AppState;
import com.obmeno.freeappsnow.repository.AppUtils;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver {

    private void fetchItems(final Context context, FreeAppNowService apiService) {
        apiService.getFreeApps().enqueue(new Callback<List<ApplicationItem>>() {
            @Override
            public void onResponse(Call<List<ApplicationItem>> call, Response<List<ApplicationItem>> response) {
                List<ApplicationItem> items = response.body();
                // An error status has no body: nothing is posted, as on failure.
                if (items == null) {
                    return;
                }
                // Sums original prices: for prices 0.99 and 1.99 the total is 2.98. An empty list
                // gives 0 and still posts a notification with a count of 0.
                float totalPrice = 0.0f;
                for (ApplicationItem item: items) {
                    totalPrice += item.getOrgPrice();
                }
                showNotification(items, totalPrice, context);
            }

            @Override
            public void onFailure(Call<List<ApplicationItem>> call, Throwable t) {

            }
        });
    }

    private void fetchRate(final Context context, FreeAppNowService apiService) {
        apiService.getExchangeRate(Currency.getInstance(Locale.getDefault()).getCurrencyCode()).enqueue(new Callback<ExchangeRate>() {
            @Override
            public void onResponse(Call<ExchangeRate> call, Response<ExchangeRate> response) {
                // A missing body leaves the previous rate and the loaded flag unchanged.
                if (response.body() != null) {
                    // Sets the shared AppState flag and saves the rate that showNotification
                    // multiplies the total by.
                    AppState.INSTANCE.setShowConvertedPrice(true);
                    new AppPreferences(context).setExchangeRate(response.body().getRate());
                }
            }

            @Override
            public void onFailure(Call<ExchangeRate> call, Throwable t) {

            }
        });

    }

    private void showNotification(List<ApplicationItem> items, float totalPrice, final Context context) {

        // Total price converted with the last fetched exchange rate
        String notifText = context.getString(R.string.start_info, items.size(), String.format("%.2f", totalPrice * new AppPreferences(context).getExchangeRate()) + " " + Currency.getInstance(Locale.getDefault()).getSymbol());

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one again with the same id does not duplicate
        // it, so repeated broadcasts are fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String NOTIFICATION_CHANNEL_ID = "DAILY";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Daily updates", importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses and refreshes the same PendingIntent
        // each time, and FLAG_ONE_SHOT lets it fire once.
        PendingIntent intent = PendingIntent.getActivity(context, 100,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id must equal the one created above, or on API 26+ the notification is not
        // shown.
        Notification notification = new NotificationCompat.Builder(context, "DAILY")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("FreeAppsNow").setContentText(notifText)
                .setContentIntent(intent).setAutoCancel(true).build();

        // The fixed id 100 replaces the previous notification instead of adding another.
        mNotificationManager.notify(100, notification);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A new service instance is built for every broadcast and shared by both requests.
        FreeAppNowService apiService = AppUtils.INSTANCE.createFreeAppsService();
        fetchRate(context, apiService);
        fetchItems(context, apiService);
    }
}
