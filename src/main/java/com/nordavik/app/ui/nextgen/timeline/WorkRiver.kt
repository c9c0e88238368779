/*
 * Draws each work item as a title line over a thin horizontal bar. The bars sit on a 24-part
 * weight scale, so a bar's left edge and width match the item's hours within the day. Times are
 * parsed from free text and missing ones get defaults. Personal items use an amber color, the rest
 * the theme primary.
 */
package com.nordavik.app.ui.nextgen.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors

/**
 * The river view of the timeline: each item is a bar placed on a 0–24 h band by its start and
 * end time; items without a time sit at the left edge.
 */
@Composable
fun WorkRiver(items: List<WorkCardItem>, modifier: Modifier = Modifier) {
    // Takes the first H:MM or HH:MM match anywhere in the string, so "9:30" gives 9.5 and text
    // with no match gives null.
    fun hour(t: String): Float? = Regex("(\\d{1,2}):(\\d{2})").find(t)?.let { it.groupValues[1].toFloat() + it.groupValues[2].toFloat() / 60f }
    Column(modifier.verticalScroll(rememberScrollState())) {
        items.forEach { item ->
            val start = hour(item.startTime) ?: 0f
            // No end time means one hour after start. An end is pushed to at least 15 minutes
            // after start and capped at 24. Example: 23:50 to 00:10 gives end 0.17, raised to
            // 24.08, then capped to 24.
            val end = (hour(item.endTime) ?: (start + 1f)).coerceAtLeast(start + 0.25f).coerceAtMost(24f)
            val color = if (item.category == Category.PERSONAL) Color(0xFFF59E0B) else NextGenColors.primary
            Text(item.title, style = MaterialTheme.typography.labelSmall, color = color)
            Row(Modifier.fillMaxWidth().height(10.dp)) {
                // Spacers are added only for non-zero gaps, since Compose rejects a weight of
                // zero; the start gap, bar and end gap weights always add up to 24.
                if (start > 0f) Spacer(Modifier.weight(start))
                Box(Modifier.weight(end - start).height(10.dp).background(color.copy(alpha = 0.7f), RoundedCornerShape(5.dp)))
                if (end < 24f) Spacer(Modifier.weight(24f - end))
            }
            Spacer(Modifier.height(6.dp))
        }
    }
}
