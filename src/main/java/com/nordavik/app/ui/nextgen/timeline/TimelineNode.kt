/*
 * Draws one timeline dot for a card: the category picks a base tint, the work state then replaces
 * or fades it, and the result paints a faint halo under a white-ringed solid dot.
 */
package com.nordavik.app.ui.nextgen.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState

// ===== 时间轴节点（按类别区分颜色）=====

@Composable
fun TimelineNode(
    category: Category,
    state: WorkState,
    modifier: Modifier = Modifier,
) {
    // Dark mode counts only when the theme background equals nightBg exactly; any other background
    // gets the light-theme tints.
    val isDark = MaterialTheme.colorScheme.background == NextGenColors.nightBg
    // 按类别区分节点色调
    val base = when (category) {
        Category.WORK -> NextGenColors.primary
        Category.PERSONAL -> Color(0xFFF5A623)
        Category.TODO -> if (isDark) Color(0xFF2DD4BF) else NextGenColors.primaryDeep  // 深色主题下换用亮色
        Category.SCHEDULE -> Color(0xFF60A5FA)
    }
    // 状态影响颜色：完成统一用完成色，归档降低透明度
    val color = when (state) {
        WorkState.DONE -> NextGenColors.doneColor
        WorkState.ARCHIVED -> base.copy(alpha = 0.45f)
        else -> base
    }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // 柔和光晕 + 带白色描边的实心点
        Box(
            Modifier
                .size(NextGenDimens.nodeSize + 8.dp)
                .background(color.copy(alpha = 0.16f), CircleShape)
        )
        // Declared after the halo so it paints on top; the halo is 8.dp wider, leaving a 4.dp ring
        // per side, and its alpha 0.16 replaces rather than multiplies, so archived halos match
        // others.
        Box(
            Modifier
                .size(NextGenDimens.nodeSize)
                .background(color, CircleShape)
                .border(1.5.dp, Color.White.copy(alpha = 0.9f), CircleShape)
        )
    }
}
