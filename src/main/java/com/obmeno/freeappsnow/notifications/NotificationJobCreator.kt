/*
 * Maps android-job tags to jobs, returning ShowNotificationJob for its tag and null for any other.
 */
package com.obmeno.freeappsnow.notifications

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class NotificationJobCreator: JobCreator {
    override fun create(tag: String): Job? {
        return when(tag) {
            ShowNotificationJob.TAG -> ShowNotificationJob()
            else -> null
        }
    }
}
