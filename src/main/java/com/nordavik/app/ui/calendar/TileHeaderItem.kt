/*
 * Places the date header tile as a lazy-list item by delegating to TileHeader.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.time.LocalDate

@Composable
internal fun LazyItemScope.TileHeaderItem(date: LocalDate) {
        TileHeader(date)
    }
