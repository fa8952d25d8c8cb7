package com.obmeno.freeappsnow.settings

import android.os.Bundle
import android.preference.PreferenceActivity
import com.obmeno.freeappsnow.R

class SettingsPrefActivity : PreferenceActivity() {


    /**
     * Shows the switches of res/xml/preferences.xml, which write the default shared preferences that
     * AppPreferences reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }
}
