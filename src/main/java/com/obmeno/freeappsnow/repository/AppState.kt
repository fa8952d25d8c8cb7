package com.obmeno.freeappsnow.repository

/**
 * Process-wide singleton; values return to these defaults when the process restarts.
 */
object AppState {
    var showConvertedPrice: Boolean = false
    /**
     * The ad row positions can be read anywhere but changed only inside this object.
     */
    var adInterval = 5
        private set
    var firstAdPosition = 2
        private set
}
