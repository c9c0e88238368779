/*
 * Packs both strings, in argument order, into a Pair and stores it as the cleanup media
 * confirmation state.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

internal class CleanupMediaConfirmCallback(
    private val cleanupMediaConfirm: MutableState<Pair<String, String>?>
) : (String, String) -> Unit {
    override fun invoke(first: String, second: String) {
        cleanupMediaConfirm.value = Pair(first, second)
    }
}
