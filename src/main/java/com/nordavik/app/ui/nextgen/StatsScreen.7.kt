package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.components.GlassSurface
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import kotlin.ranges.coerceAtLeast

@Composable
private fun DistributionCard(total: Int, done: Int, active: Int, todo: Int, isDark: Boolean, titleColor: Color, subColor: Color) {
    GlassSurface(Modifier.fillMaxWidth(), NextGenDimens.radiusLg, elevation = 10.dp, glow = NextGenColors.primary) {
        Column(Modifier.padding(NextGenDimens.sp4)) {
            // 分段进度条
            val segs = listOf(
                Triple("已完成", done, Color(0xFF059669)),
                Triple("进行中", active, NextGenColors.primary),
                Triple("待办", todo, Color(0xFFF59E0B)),
            )
            val safeTotal = (done + active + todo).coerceAtLeast(1)
            // The 12dp track with 50% corners gives a pill shape, and its background shows
            // wherever no segment covers it.
            Box(Modifier.fillMaxWidth().height(12.dp).clip(RoundedCornerShape(50)).background(if (isDark) NextGenColors.nightCard else Color(0xFFF0F0EC))) {
                var x = 0f
                segs.forEach { (_, v, color) ->
                    val w = v.toFloat() / safeTotal
                    Box(Modifier.fillMaxHeight().fillMaxWidth(x).padding(0.dp), contentAlignment = Alignment.CenterStart) {}
                    // 实际绘制用 weight 方式
                    x += w
                }
            }
            // 上面那段是占位说明，下面是真正绘制：
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(12.dp)
                    .clip(RoundedCornerShape(50)),
                verticalAlignment = Alignment.Top
            ) {
                // Compose rejects a weight of zero, so empty counts add no segment. Weights are
                // relative: 3 and 1 split the width 75% to 25%. If all counts are 0 the row stays
                // empty.
                segs.forEach { (_, v, color) ->
                    if (v > 0) Box(Modifier.weight(v.toFloat()).fillMaxHeight().background(color))
                }
            }
            Spacer(Modifier.height(NextGenDimens.sp3))
            Row(horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp4), verticalAlignment = Alignment.Top) {
                // The legend always lists all three entries, zeros included, in the same colors as
                // the bar.
                segs.forEach { (k, v, color) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
                        Spacer(Modifier.width(4.dp))
                        Text("$k $v", color = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}
