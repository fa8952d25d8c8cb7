/*
 * Covers the two ways the app posts a free-apps notification: a daily android-job job and a
 * broadcast to NotificationReceiver. Tests schedule the job through the activity or AppUtils and
 * run it in-process with runTheDailyJob. They then wait for the posted notification by its id.
 * Settings are changed through SettingsTest before the activity or the job reads them. The failure
 * cases point the API at a bad path or close the server, then let time pass.
 */
package com.obmeno.freeappsnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.obmeno.freeappsnow.notifications.NotificationReceiver;
import com.obmeno.freeappsnow.notifications.ShowNotificationJob;
import com.obmeno.freeappsnow.repository.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public AppHost host = new AppHost();

    final Application app = RuntimeEnvironment.getApplication();

    int scheduled() {
        // Counts the pending requests under the job's tag; the tests expect 1 or 0.
        return JobManager.instance().getAllJobRequestsForTag(ShowNotificationJob.TAG).size();
    }

    Notification posted(int id) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after a fetch, so its id is polled until it appears.
        AppHost.waitFor(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    static String text(Notification notification, String key) {
        // Throws if the key is missing, which fails the test.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void resumingSchedulesTheDailyJobOnlyWithNotificationsOn() {
        // Built directly rather than through launch; setup resumes the activity, which schedules
        // exactly one job.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, scheduled());

        SettingsTest.set(app, R.string.enabled_notification_preference, false);
        // A fresh resume rechecks the setting and removes the scheduled job.
        main.pause().resume();
        assertEquals(0, scheduled());
    }

    @Test
    public void theDailyJobPostsTheFilteredCountAndTotal() throws Exception {
        // Set before the activity starts so the job sees paid apps hidden: 6 of the 8 apps remain.
        SettingsTest.set(app, R.string.hide_paid_preference, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The activity's resume scheduled the job that this runs.
        runTheDailyJob();

        Notification notification = posted(133742);
        assertEquals("New Free Apps", text(notification, Notification.EXTRA_TITLE));
        // The 6 remaining apps total $23.44, written with the symbol first, unlike the receiver's
        // text.
        assertEquals("6 apps are free now, worth $23.44", text(notification, Notification.EXTRA_TEXT));
    }

    @Test
    public void theReceiverPostsTheCountAndTotalOfAllApps() throws Exception {
        // An explicit intent, so only NotificationReceiver receives it.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        Notification notification = posted(100);
        assertEquals("FreeAppsNow", text(notification, Notification.EXTRA_TITLE));
        // Counts all 8 apps and the full 29.92 total, with no filter applied.
        assertEquals("8 apps are free now, worth 29.92 $", text(notification, Notification.EXTRA_TEXT));
    }

    /** As android-job's services run a due job: its creator makes the job, which runs onRunDailyJob. */
    void runTheDailyJob() {
        // Takes the first scheduled request for the tag; with none, next() throws.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(ShowNotificationJob.TAG).iterator().next();
        JobProxy.Common common = new JobProxy.Common(app, new JobCat("NotificationTest"), request.getJobId());
        // Runs the request at once in this process, without waiting for the system scheduler.
        common.executeJobRequest(common.getPendingRequest(true, true), null);
    }

    @Test
    public void theReceiverAndTheJobPostNothingWhenTheFetchFails() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An error status: the server has nothing under this path.
        System.setProperty("freeappsnow.api.url", host.server.url() + "missing/");
        // No activity schedules the job in this test, so it is scheduled directly for
        // runTheDailyJob to find.
        AppUtils.INSTANCE.scheduleUpdateJob(app);
        runTheDailyJob();
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        // A failure posts nothing, so there is no event to wait for; settle only lets time pass
        // before the checks.
        settle();
        assertNull(shadowOf(manager).getNotification(133742));
        assertNull(shadowOf(manager).getNotification(100));

        // No server at all.
        host.server.close();
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        settle();
        assertNull(shadowOf(manager).getNotification(100));
    }

    static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms real sleep, each followed by a looper idle, give at least 1 s for
        // background work and its follow-up on the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
