/*
 * Trims a fetched app list using the hide preferences, schedules or cancels the notification job,
 * and builds the Retrofit client. filterItems copies its input and then removes installed apps and
 * paid apps in that order, so the caller's list is not changed. The installed names come from
 * getInstalledPackageNames.
 */
package com.obmeno.freeappsnow.repository

import android.content.Context
import android.content.pm.PackageManager
import com.evernote.android.job.JobManager
import com.obmeno.freeappsnow.currency.AppPreferences
import com.obmeno.freeappsnow.currency.FreeAppNowService
import com.obmeno.freeappsnow.model.ApplicationItem
import com.obmeno.freeappsnow.notifications.NotificationJobCreator
import com.obmeno.freeappsnow.notifications.ShowNotificationJob
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList

object AppUtils {

    fun getInstalledPackageNames(mContext : Context) : List<String>{
        val packageManager = mContext.packageManager
        val applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

        val installedApps = ArrayList<String>(applicationInfos.size)
        for (applicationInfo in applicationInfos) {
            installedApps.add(applicationInfo.packageName)
        }

        return installedApps
    }

    /**
     * The method removes items from a copy while looping over the original, which avoids a
     * ConcurrentModificationException. Every duplicate is visited in the loop, so all equal copies
     * are removed.
     */
    private fun removePaidItems(list : ArrayList<ApplicationItem>) : ArrayList<ApplicationItem>{
        val newList = ArrayList<ApplicationItem>(list.size)
        newList.addAll(list)
        for (item in list){
            if(item.isPaid)
                newList.remove(item)
        }
        return newList
    }

    private fun removeInstalledItems(list : ArrayList<ApplicationItem>, installedApps : List<String>) : ArrayList<ApplicationItem>{
        val newList = ArrayList<ApplicationItem>(list.size)
        newList.addAll(list)
        for (item in list){
            // Packages match by exact name. List.contains scans linearly, so the cost is items
            // times installed apps.
            if(installedApps.contains(item.packageName))
                newList.remove(item)
        }
        return newList
    }

    fun filterItems(items : List<ApplicationItem>, preferences: AppPreferences, installedAppsList : List<String>) : ArrayList<ApplicationItem>{
        var list = ArrayList<ApplicationItem>(items.size)
        list.addAll(items)
        // For example, 10 items with 3 installed and 2 of the rest paid leaves 5 when both
        // switches are on.
        list = if(preferences.isHideInstalled()) {
            removeInstalledItems(list, installedAppsList)
        }else list
        return if(preferences.isHidePaid()) {
            removePaidItems(list)
        }else list
    }

    fun scheduleUpdateJob(mContext : Context){

        val preferences = AppPreferences(mContext)

        // Enabled defaults to true, so a fresh install schedules the job. When the switch is off,
        // every job tagged ShowNotificationJob.TAG is cancelled.
        if(preferences.getIsEnabled()) {
            JobManager.create(mContext).let {
                // The creator is registered before scheduling, so the manager has a way to build
                // the job when it runs.
                it.addJobCreator(NotificationJobCreator())
                ShowNotificationJob.scheduleJob()
            }
        }else{
            JobManager.create(mContext).cancelAllForTag(ShowNotificationJob.TAG)
        }
    }

    fun createFreeAppsService() : FreeAppNowService {
        // The base URL ends in '/' as Retrofit requires; relative paths like api/v1/freeapps resolve
        // beneath it. The system property freeappsnow.api.url points the app at another server.
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(System.getProperty("freeappsnow.api.url", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())

        // Each call builds a new Retrofit instance and a new Gson converter.
        return retrofitBuilder.build().create(FreeAppNowService::class.java)
    }
}
