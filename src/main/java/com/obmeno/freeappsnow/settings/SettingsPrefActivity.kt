package com.obmeno.freeappsnow.settings

import android.os.Bundle
import android.preference.PreferenceActivity

class SettingsPrefActivity : PreferenceActivity() {


    /**
     * Only the superclass setup runs here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
