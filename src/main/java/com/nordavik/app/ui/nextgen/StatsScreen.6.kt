package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.ui.nextgen.components.GlassSurface
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import java.time.LocalDate

@Composable
private fun HeatmapCard(
    dayMap: Map<LocalDate, NextGenDataViewModel.MonthDay>,
    showSplit: Boolean,
    curYm: java.time.YearMonth,
    isDark: Boolean,
    titleColor: androidx.compose.ui.graphics.Color,
    subColor: androidx.compose.ui.graphics.Color,
) {
    GlassSurface(modifier = Modifier.fillMaxWidth(), cornerRadius = NextGenDimens.radiusLg, shadowDp = 10.dp, shadowColor = androidx.compose.ui.graphics.Color(0xFFE11D48)) {
        Column(Modifier.padding(NextGenDimens.sp4)) {
            // 颜色分级：0 无，1 少，2-3 中，4-5 多，6+ 很多
            fun heatColor(total: Int): androidx.compose.ui.graphics.Color = when {
                // Checked from the highest threshold down, so the order matters: with 4 before 6,
                // a total of 7 would get the tier-4 color. Totals of zero or less fall into the
                // empty tier.
                total <= 0 -> if (isDark) NextGenColors.nightCard else androidx.compose.ui.graphics.Color(0xFFF7F5F2)
                total >= 6 -> androidx.compose.ui.graphics.Color(0xFF9F1239)
                total >= 4 -> androidx.compose.ui.graphics.Color(0xFFE11D48)
                total >= 2 -> androidx.compose.ui.graphics.Color(0xFFFB7185)
                else -> androidx.compose.ui.graphics.Color(0xFFFDA4AF)
            }
            // ISO dayOfWeek runs 1 (Monday) to 7 (Sunday), so this gives 0..6 with Monday at
            // column 0, matching the label row. A month starting on Wednesday gives 2, leaving two
            // blank cells before day 1.
            val firstDow = curYm.atDay(1).dayOfWeek.value - 1  // 0=周一
            val daysInMonth = curYm.lengthOfMonth()

            // 生成6周日历格子
            val cells = (0 until 42).map { i ->
                val day = i - firstDow + 1
                // 42 cells (6 weeks) cover the worst case: a 31-day month starting on Sunday needs
                // 6 + 31 = 37 cells, more than 5 rows. Cells before day 1 and after the last day
                // stay null.
                if (day in 1..daysInMonth) curYm.atDay(day) else null
            }

            Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp)) {
                // 星期标签
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // The order must stay Monday-first to line up with firstDow.
                    listOf("一", "二", "三", "四", "五", "六", "日").forEach { dname ->
                        Text(dname, modifier = Modifier.weight(1f), color = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall)
                    }
                }
                // 日历主体
                cells.chunked(7).forEach { weekCells ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        weekCells.forEach { cell ->
                            Box(Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                                // Blank cells still take their weight and square ratio, so the
                                // columns keep lining up. Only the content is skipped.
                                val d = cell ?: return@Box
                                val md = dayMap[d]
                                // Days missing from dayMap count as zero.
                                val total = md?.total ?: 0
                                val comp = md?.company ?: 0
                                val pers = md?.personal ?: 0
                                // This uses the system clock and default zone. Future days get the
                                // neutral background whatever their total is.
                                val isFuture = d.isAfter(LocalDate.now())
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(3.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(
                                            if (isFuture) (if (isDark) NextGenColors.nightBorder.copy(0.3f) else androidx.compose.ui.graphics.Color(0xFFF7F5F2))
                                            else heatColor(total)
                                        ),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        // White text on totals of 4 or more matches the two
                                        // darkest tiers. Future days are checked first, so they
                                        // never get bold-tier coloring from the color choice.
                                        Text(
                                            d.dayOfMonth.toString(),
                                            color = if (isFuture) (if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary)
                                            else if (total <= 0) (if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary)
                                            else (if (total >= 4) androidx.compose.ui.graphics.Color.White
                                                  else if (isDark) NextGenColors.nightText else NextGenColors.textPrimary),
                                            fontWeight = if (total > 0) FontWeight.Bold else FontWeight.Normal,
                                            style = MaterialTheme.typography.labelSmall,
                                        )
                                        // 标注公私分割
                                        if (showSplit && total > 0) {
                                            // The split line is hidden on empty days. On dark
                                            // tiles it uses white to stay readable.
                                            Text("公${comp}·私${pers}", color = if (total >= 4) androidx.compose.ui.graphics.Color.White else if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary, fontSize = 8.sp, style = MaterialTheme.typography.labelSmall)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(NextGenDimens.sp3))
            // 色块图例
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The swatch colors repeat the heatColor tiers by hand. Change both together. In
                // dark mode every label uses nightMuted and ignores contentCol.
                listOf(
                    Triple("无", if (isDark) NextGenColors.nightCard else androidx.compose.ui.graphics.Color(0xFFF7F5F2), androidx.compose.ui.graphics.Color(0xFF8A93A0)),
                    Triple("少", androidx.compose.ui.graphics.Color(0xFFFDA4AF), androidx.compose.ui.graphics.Color(0xFF6B7280)),
                    Triple("中", androidx.compose.ui.graphics.Color(0xFFFB7185), androidx.compose.ui.graphics.Color.White),
                    Triple("多", androidx.compose.ui.graphics.Color(0xFFE11D48), androidx.compose.ui.graphics.Color.White),
                    Triple("很多", androidx.compose.ui.graphics.Color(0xFF9F1239), androidx.compose.ui.graphics.Color.White),
                ).forEach { (label, color, contentCol) ->
                    Row(modifier = Modifier.padding(end = NextGenDimens.sp3), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(10.dp).clip(RoundedCornerShape(3.dp)).background(color))
                        Spacer(Modifier.width(4.dp))
                        Text(label, color = if (isDark) NextGenColors.nightMuted else contentCol, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}
