/*
 * Draws the label for one month cell, for example 3月 when m is 3, with padding and centered text.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private class MonthPickerMonthLabel(
    private val m: Int,
    private val selected: Boolean,
) {
    @Composable
    operator fun invoke() {
        // A selected label is drawn bold in the onPrimary colour, and any other label uses
        // onSurface at medium weight.
        Text(
            "${m}月",
            modifier=Modifier.padding(horizontal=14.dp,vertical=10.dp),
            color=if(selected)MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            fontWeight=if(selected)FontWeight.Bold else FontWeight.Medium,
            textAlign=TextAlign.Center
        )
    }
}
