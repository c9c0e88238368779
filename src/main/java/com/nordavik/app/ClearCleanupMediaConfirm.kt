/*
 * Drops the pending cleanup confirmation by setting the shared pair to null, without running any
 * cleanup.
 */
package com.nordavik.app

import kotlin.Pair

class ClearCleanupMediaConfirm(
    private val cleanupMediaConfirm: androidx.compose.runtime.MutableState<Pair<String, String>?>
) : () -> Unit {
    override fun invoke() {
        cleanupMediaConfirm.value = null
    }
}
