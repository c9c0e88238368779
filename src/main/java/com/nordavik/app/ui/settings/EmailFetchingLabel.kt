/*
 * Picks the fetch button text, showing an in-progress label while busy and otherwise the
 * fetch-today label.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The boolean is the only input, so the label follows the current fetching state.
 */
internal fun emailFetchingLabel(isEmailFetching: Boolean): @Composable RowScope.() -> Unit = {
    Text(if (isEmailFetching) { "抓取中..." } else { "🔍 抓取今日邮件" })
}
