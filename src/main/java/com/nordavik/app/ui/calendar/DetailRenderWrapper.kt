/*
 * Calls the passed composable lambda as is, adding no layout or state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composable

private class DetailRenderWrapper(private val detailRender: @Composable () -> Unit) {
    @Composable
    operator fun invoke() {
        detailRender()
    }
}
