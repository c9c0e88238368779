/*
 * Selects the "account" page by writing its key to the shared currentPage state, replacing the
 * previous page.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

/** currentPage = "account" */
internal class ShowAccountPageAction(
    private val currentPage: MutableState<String>,
) : () -> Unit {
    override fun invoke() { currentPage.value = "account" }
}
