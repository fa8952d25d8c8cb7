package com.obmeno.freeappsnow.repository

/**
 * Process-wide singleton; values return to these defaults when the process restarts.
 */
object AppState {
    var isUpdatePending: Boolean = false
    /**
     * Limits can be read anywhere but changed only inside this object.
     */
    var maxItems = 5
        private set
    var minItems = 2
        private set
}
