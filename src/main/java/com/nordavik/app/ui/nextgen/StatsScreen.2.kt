package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens

// View-mode switcher row of the stats screen: three tappable
// tabs, the selected one highlighted.
@Composable
private fun StatsViewSwitcher(
    viewMode: Int,
    onMode: (Int) -> Unit,
    isDark: Boolean,
    titleColor: Color
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp2)
    ) {
        // The ints 0, 1 and 2 are the modes passed to onMode. A viewMode outside that range
        // highlights no tab.
        val tabs = listOf(0 to "📅 月热力", 1 to "🗓 年热力", 2 to "🌳 代码脑图")
        tabs.forEach { (m, label) ->
            val selected = viewMode == m
            // Modifier order matters: clip comes before background and clickable so the fill and
            // ripple keep the rounded corners, and padding comes last so the whole tab, padding
            // included, stays tappable. weight(1f) gives each tab an equal share of the row width.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(NextGenDimens.radiusMd))
                    .background(
                        if (selected) NextGenColors.primary.copy(alpha = 0.18f)
                        else Color.White.copy(alpha = if (isDark) 0.08f else 0.7f)
                    )
                    .then(
                        if (selected) Modifier.border(
                            1.dp,
                            NextGenColors.primary,
                            RoundedCornerShape(NextGenDimens.radiusMd)
                        ) else Modifier
                    )
                    .clickable { onMode(m) }
                    .padding(vertical = NextGenDimens.sp2),
                contentAlignment = Alignment.Center
            ) {
                // Only an unselected tab in light mode uses textPrimary. In dark mode, or when
                // selected, the text takes titleColor.
                Text(
                    label,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    color = if (selected) titleColor else if (isDark) titleColor else NextGenColors.textPrimary
                )
            }
        }
    }
}
