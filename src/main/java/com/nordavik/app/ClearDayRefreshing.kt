/*
 * Resets the shared day-refreshing flag to false, which reopens the guard in RefreshDayClick.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

internal class ClearDayRefreshing(
    private val dayIsRefreshing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        dayIsRefreshing.value = false
    }
}
