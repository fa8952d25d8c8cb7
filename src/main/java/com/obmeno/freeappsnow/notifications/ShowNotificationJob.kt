/*
 * Once a day, while the device has a network connection, fetches the current free app listings,
 * totals their original prices in the user's currency and posts a notification that opens
 * MainActivity. scheduleJob registers the daily window with android-job. Each run first creates
 * the notification channel, because the notification posted later targets it, and then starts the
 * request. The request is asynchronous, so the notification is built inside the Retrofit callback
 * after onRunDailyJob has already returned. AppPreferences supplies both the filter settings and
 * the exchange rate.
 */
package com.obmeno.freeappsnow.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.evernote.android.job.DailyJob
import com.evernote.android.job.JobRequest
import com.obmeno.freeappsnow.MainActivity
import com.obmeno.freeappsnow.R
import com.obmeno.freeappsnow.currency.AppPreferences
import com.obmeno.freeappsnow.model.ApplicationItem
import com.obmeno.freeappsnow.repository.AppUtils
import java.text.NumberFormat
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowNotificationJob: DailyJob() {

    companion object {
        const val TAG = "show_notification_job_tag"

        /**
         * Overwritten with the ID that DailyJob.schedule returns each time scheduleJob runs.
         */
        var jobId = 4242

        fun scheduleJob() {
            val windowStart = 16L
            // Both values are offsets from midnight. An end before the start falls on the next
            // day, so the window runs from 16:00 to midnight.
            val windowEnd = 0L

            // A connection is required because each run makes a network call. setUpdateCurrent
            // replaces any pending request with this tag, so repeated calls to scheduleJob keep a
            // single schedule.
            val req: JobRequest.Builder = JobRequest.Builder(TAG)
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setUpdateCurrent(true)
            // The window is given in milliseconds from midnight, so 16 hours becomes 57,600,000.
            jobId = DailyJob.schedule(req, TimeUnit.HOURS.toMillis(windowStart), TimeUnit.HOURS.toMillis(windowEnd))
        }
    }

    private fun createNotificationChannel() {
        // Channels exist only from Android 8 on, and older versions post without one. The ID must
        // match the one passed to NotificationCompat.Builder below, or the notification is not
        // shown on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel("com.obmeno.freeappsnow.services.NotificationService", "Daily Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.parseColor("#d32f2f")
            notificationChannel.description = context.getString(R.string.start_info)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            nm.createNotificationChannel(notificationChannel)
        }
    }

    private fun showNotification() {
        // Captured here so that the callback, which runs later, uses the same context.
        val context = this.context
        val intent = Intent(context, MainActivity::class.java)
        val service = AppUtils.createFreeAppsService()
        val call = service.getFreeApps()
        call.enqueue(object: Callback<List<ApplicationItem>> {
            // Failures are only logged: no notification is posted, and the job still reports
            // success.
            override fun onFailure(call: Call<List<ApplicationItem>>, t: Throwable) {
                Log.v("onRunJob", ":(")
            }
            override fun onResponse(call: Call<List<ApplicationItem>>, response: Response<List<ApplicationItem>>) {
                // An error status has no body: nothing is posted, as on failure.
                val body: List<ApplicationItem> = response.body() ?: return
                val appPreferences = AppPreferences(context)
                // filterItems receives the user's preferences and the installed package names
                // along with the response list, and only its result is counted and priced.
                val listOfItems: List<ApplicationItem> = AppUtils.filterItems(
                        body,
                        appPreferences,
                        AppUtils.getInstalledPackageNames(context)
                )
                // Prices are summed first and converted once: prices of 1.99 and 0.99 with a rate
                // of 0.9 give 2.98 × 0.9 ≈ 2.68.
                var sumOfListing: Float = 0.0F
                for (item in listOfItems) {
                    sumOfListing += item.orgPrice
                }
                sumOfListing *= appPreferences.getExchangeRate()
                val notifyMessage = context.resources.getString(R.string.start_info)
                // Uses the device locale's currency format, so a US device shows $2.68 for the
                // example above.
                val numberForm = NumberFormat.getCurrencyInstance()
                val formattedSum = numberForm.format(sumOfListing)
                // The item count and the formatted sum are passed to the start_info format string
                // in this order.
                val finalMessage = java.lang.String.format(notifyMessage, listOfItems.size, formattedSum)

                intent.putExtra("title", "New Free Apps")
                intent.putExtra("message", finalMessage)
                intent.putExtra("notification", true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs and
                // replaces its extras with the newest message.
                val contentIntent = PendingIntent.getActivity(this@ShowNotificationJob.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                val notifyBuilder = NotificationCompat.Builder(context, "com.obmeno.freeappsnow.services.NotificationService")
                notifyBuilder.setContentTitle("New Free Apps")
                notifyBuilder.setContentText(finalMessage)
                notifyBuilder.setContentIntent(contentIntent)
                notifyBuilder.setSmallIcon(R.drawable.ic_notification)
                notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                // Tapping the notification opens MainActivity and removes the notification.
                notifyBuilder.setAutoCancel(true)

                // BigTextStyle shows the full message when the notification is expanded, where the
                // content text alone may be cut to one line.
                val style = NotificationCompat.BigTextStyle()
                style.bigText(finalMessage)
                notifyBuilder.setStyle(style)

                val notify = notifyBuilder.build()

                val nc = NotificationManagerCompat.from(this@ShowNotificationJob.context)
                // A fixed notification ID means each day's notification replaces the previous one
                // instead of stacking.
                nc.notify(133742, notify)
            }
        })
    }

    override fun onRunDailyJob(params: Params): DailyJobResult {
        createNotificationChannel()
        showNotification()
        // SUCCESS is returned right away, and the outcome of the enqueued request does not change
        // it.
        return DailyJobResult.SUCCESS
    }
}
