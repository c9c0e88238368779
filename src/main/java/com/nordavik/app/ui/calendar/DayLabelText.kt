/*
 * Composable section label whose style follows sel: selected labels use onPrimaryContainer and
 * bold, unselected ones use onSurfaceVariant and normal weight; both are 13sp and centred.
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
import androidx.compose.ui.unit.sp

/** 章节标签文字，选中时加粗并使用强调色 */
internal class DayLabelText(
    private val sel: Boolean,
    private val label: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val lcolor = if (sel) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant
        // Padding is vertical only, 10dp, with horizontal set to zero.
        Text(label, modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp), color = lcolor, fontSize = 13.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center)
    }
}
