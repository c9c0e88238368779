package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

/** currentPage = "account" */
internal class SettingsScreenLambda3_1_1_1(
    private val currentPage: MutableState<String>,
) : () -> Unit {
    /**
     * Replaces the previous page value; readers of this state then recompose.
     */
    override fun invoke() { currentPage.value = "account" }
}
