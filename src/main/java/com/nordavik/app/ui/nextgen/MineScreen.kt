/*
 * Builds the "mine" page from a single list of work items. It counts items done, active and to-do
 * and works out a done ratio, then lays out a scrolling column with these parts in order: a header
 * with scan and settings buttons, an overview card, a weekly wave chart, a daily report summary
 * and a stack of quick entries. Dark mode is inferred once from the theme background and passed
 * down as a flag, and several private composables pick their own text and border colours from it.
 * Every tappable element reports through the one onQuickAction callback with a MineQuickAction
 * value, so routing stays with the caller.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.components.GlassSurface
import com.nordavik.app.ui.nextgen.theme.LocalNextGenAccent
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.theme.bgPair
import com.nordavik.app.ui.nextgen.timeline.TimelineDemoData
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import kotlin.math.abs
import kotlin.math.sin

/**
 * Tints for the quick-entry cards, picked by list position modulo its size; with four entries each
 * card gets its own colour, and a fifth entry would wrap back to the first.
 */
private val AccentPalette = listOf(
    NextGenColors.primary,
    NextGenColors.primaryDeep,
    Color(0xFF14A88C),
    NextGenColors.primarySoft,
)

/**
 * 我的：主题渐变背景 + 可滚动堆叠（概览→工作流→日报→快捷入口），
 * 快捷入口：番茄钟、日报填写、多端空间、关于；顶栏「扫一扫」与设置。
 */
@Composable
fun MineScreen(
    timelineItems: List<WorkCardItem> = TimelineDemoData.items(),
    modifier: Modifier = Modifier,
    onQuickAction: (MineQuickAction) -> Unit = {},
) {
    // Dark mode is decided by an exact match of the theme background against the night background
    // colour, so any other background is styled as light.
    val isDark = MaterialTheme.colorScheme.background == NextGenColors.nightBg
    val scroll = rememberScrollState()

    // Three separate passes count items per state; the total shown in the card is the list size,
    // so it counts every item whatever its state.
    val doneCount = timelineItems.count { it.state == WorkState.DONE }
    val activeCount = timelineItems.count { it.state == WorkState.ACTIVE }
    val todoCount = timelineItems.count { it.state == WorkState.TODO }
    // Clamped to at least one so the ratio never divides by zero; with 3 done out of 4 items the
    // ratio is 0.75.
    val total = timelineItems.size.coerceAtLeast(1)
    val doneRatio = doneCount.toFloat() / total
    // Springs toward the done ratio whenever it changes. A damping ratio of 0.6 is below critical,
    // so the value swings past the target before settling, and the ring and its percentage follow
    // that motion. An empty list targets 0 explicitly.
    val animRatio by animateFloatAsState(
        targetValue = if (timelineItems.isEmpty()) 0f else doneRatio,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 120f),
        label = "doneRatio",
    )

    val accent = LocalNextGenAccent.current
    // The accent from the composition local supplies a colour pair for the current mode, used as
    // the top and bottom stops of the page gradient.
    val bg = accent.bgPair(isDark)

    val titleColor = if (isDark) NextGenColors.nightText else NextGenColors.textPrimary
    val subColor = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary
    val borderColor = if (isDark) NextGenColors.nightBorder else NextGenColors.glassBorder
    // Translucent white backing for the header buttons: 8% opacity over the dark gradient, 70%
    // over the light one.
    val cardColorTrans = Color.White.copy(alpha = if (isDark) 0.08f else 0.7f)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(bg.first, bg.second))),
    ) {
        // The status and navigation bar padding comes after verticalScroll, so it belongs to the
        // scrolled content and moves with it instead of staying fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = NextGenDimens.pageMargin),
        ) {
            Spacer(Modifier.height(NextGenDimens.sp1))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Taking the remaining width pushes the scan and settings buttons to the right
                // edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "我的",
                        style = MaterialTheme.typography.headlineMedium,
                        color = titleColor,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        "快捷入口 · 设置",
                        style = MaterialTheme.typography.bodySmall,
                        color = subColor,
                    )
                }
                // Clip comes before background and clickable, so both the fill and the press
                // ripple follow the rounded corners. Padding comes last, so the padded area is
                // part of the touch target.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(NextGenDimens.radiusMd))
                        .background(cardColorTrans)
                        .border(1.dp, borderColor, RoundedCornerShape(NextGenDimens.radiusMd))
                        .clickable { onQuickAction(MineQuickAction.SCAN) }
                        .padding(NextGenDimens.sp2 + 2.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Default.QrCodeScanner,
                        contentDescription = "扫一扫",
                        modifier = Modifier.size(20.dp),
                        tint = NextGenColors.primary,
                    )
                }
                Spacer(Modifier.width(NextGenDimens.sp2))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(NextGenDimens.radiusMd))
                        .background(cardColorTrans)
                        .border(1.dp, borderColor, RoundedCornerShape(NextGenDimens.radiusMd))
                        .clickable { onQuickAction(MineQuickAction.SETTINGS) }
                        .padding(NextGenDimens.sp2 + 2.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = "设置",
                        modifier = Modifier.size(20.dp),
                        tint = titleColor,
                    )
                }
            }

            Spacer(Modifier.height(NextGenDimens.sp4))

            SectionTitle("今日概览", titleColor)
            Spacer(Modifier.height(NextGenDimens.sp2))
            // The card enters with a fade and slides up from a fifth of its own height below; the
            // state starts hidden and targets visible, so the enter runs on first composition.
            AnimatedVisibility(
                visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
                enter = fadeIn() + slideInVertically(initialOffsetY = { it / 5 }),
            ) {
                // Receives the raw list size, which may be 0, while the ring uses the animated
                // ratio built from the clamped total.
                OverviewCard(
                    total = timelineItems.size,
                    doneCount = doneCount,
                    activeCount = activeCount,
                    todoCount = todoCount,
                    doneAnim = animRatio,
                    isDark = isDark,
                )
            }

            Spacer(Modifier.height(NextGenDimens.sp4))
            SectionTitle("本周工作流", titleColor)
            Spacer(Modifier.height(NextGenDimens.sp2))
            GlassSurface(
                modifier = Modifier.fillMaxWidth(),
                radius = NextGenDimens.radiusLg,
                blur = 12.dp,
            ) {
                Column(modifier = Modifier.padding(NextGenDimens.sp4)) {
                    Text("河流 · 一周节奏", style = MaterialTheme.typography.labelSmall, color = subColor)
                    Spacer(Modifier.height(NextGenDimens.sp3))
                    // The chart reads the same items and shapes its wave from the hours found in
                    // their time text.
                    MiniRiverChart(items = timelineItems, isDark = isDark)
                    Spacer(Modifier.height(NextGenDimens.sp1))
                    // Seven equally weighted cells spread the weekday labels evenly across the
                    // width; their positions are fixed and do not depend on the chart's sample
                    // points.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        listOf("一", "二", "三", "四", "五", "六", "日").forEach {
                            Text(
                                it,
                                color = subColor,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.weight(1f),
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                    Spacer(Modifier.height(NextGenDimens.sp3))
                }
            }

            Spacer(Modifier.height(NextGenDimens.sp4))
            SectionTitle("今日日报", titleColor)
            Spacer(Modifier.height(NextGenDimens.sp2))
            GlassSurface(
                modifier = Modifier.fillMaxWidth(),
                radius = NextGenDimens.radiusLg,
                blur = 12.dp,
                tint = NextGenColors.primary,
            ) {
                Column(modifier = Modifier.padding(NextGenDimens.sp4)) {
                    Text(
                        "自动汇总你的工作，一键生成日报",
                        color = titleColor,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(NextGenDimens.sp3))
                    // Keeps finished and in-progress items in their original list order; the
                    // filtered list is rebuilt on each recomposition.
                    val summary = timelineItems
                        .filter { it.state == WorkState.DONE || it.state == WorkState.ACTIVE }
                    if (summary.isEmpty()) {
                        Text(
                            "暂无已完成或进行中的工作项",
                            color = subColor,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            summary.forEach { w ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The list holds only done and active items, so the else
                                    // branch always marks an active one.
                                    Text(
                                        if (w.state == WorkState.DONE) "✓" else "◐",
                                        color = if (w.state == WorkState.DONE) NextGenColors.doneColor else NextGenColors.primary,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    // One ellipsised line per item, so long titles cannot grow the
                                    // card.
                                    Text(
                                        "${w.timeText} ${w.title}",
                                        color = subColor,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(NextGenDimens.sp3))
                    // Emits the same action value as the report entry in the quick grid.
                    PrimaryButton(
                        text = "生成日报",
                        onClick = { onQuickAction(MineQuickAction.DAILY_REPORT) },
                        isDark = isDark,
                    )
                }
            }

            Spacer(Modifier.height(NextGenDimens.sp4))
            SectionTitle("快捷入口", titleColor)
            Spacer(Modifier.height(NextGenDimens.sp2))
            // The callback is passed straight through; each card emits its own action value.
            QuickGrid(
                isDark = isDark,
                titleColor = titleColor,
                subColor = subColor,
                onItemClick = onQuickAction,
            )

            // Leaves room below the last quick card at the end of the scroll.
            Spacer(Modifier.height(NextGenDimens.sp8))
        }
    }
}

/**
 * Shared heading style for the four section titles; the caller supplies the colour for the current
 * mode.
 */
@Composable
private fun SectionTitle(text: String, color: Color) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        color = color,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Shows a progress ring with a percentage, the total and done count beside it, and three state
 * counters below a hairline divider. The ring and percentage depend only on doneAnim, the text and
 * counters only on the plain counts, and all colours on isDark.
 */
@Composable
private fun OverviewCard(
    total: Int,
    doneCount: Int,
    activeCount: Int,
    todoCount: Int,
    doneAnim: Float,
    isDark: Boolean,
) {
    val titleColor = if (isDark) NextGenColors.nightText else NextGenColors.textPrimary
    val subColor = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary
    // Uses the subtle line colour in light mode, unlike the glass border on the header buttons.
    val borderColor = if (isDark) NextGenColors.nightBorder else NextGenColors.subtleLine

    GlassSurface(
        modifier = Modifier.fillMaxWidth(),
        radius = NextGenDimens.radiusLg,
        blur = 14.dp,
        tint = NextGenColors.primary,
    ) {
        Column(modifier = Modifier.padding(NextGenDimens.sp4)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.size(68.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // Background track: a full circle in the border colour, drawn first so the
                        // progress arc lands on top of it.
                        drawArc(
                            color = if (isDark) NextGenColors.nightBorder
                            else NextGenColors.subtleLine,
                            startAngle = 0f,
                            sweepAngle = 360f,
                            useCenter = false,
                            style = Stroke(width = 5.dp.toPx(), cap = StrokeCap.Round),
                        )
                        // Progress starts at 12 o'clock (-90 degrees) and sweeps clockwise in
                        // proportion to the ratio; 0.75 gives a 270 degree arc.
                        drawArc(
                            color = NextGenColors.primary,
                            startAngle = -90f,
                            sweepAngle = 360f * doneAnim,
                            useCenter = false,
                            style = Stroke(width = 5.dp.toPx(), cap = StrokeCap.Round),
                        )
                    }
                    // toInt truncates, so a ratio of 0.666 shows 66%, not 67%.
                    Text(
                        "${(doneAnim * 100).toInt()}%",
                        style = MaterialTheme.typography.titleMedium,
                        color = NextGenColors.primary,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.width(NextGenDimens.sp4))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "今日 $total 项工作",
                        style = MaterialTheme.typography.titleLarge,
                        color = titleColor,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(3.dp))
                    Text(
                        "已完成 $doneCount 项 · 继续加油 \uD83D\uDCAA",
                        style = MaterialTheme.typography.bodySmall,
                        color = subColor,
                    )
                }
            }
            Spacer(Modifier.height(NextGenDimens.sp3))
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(borderColor),
            )
            Spacer(Modifier.height(NextGenDimens.sp3))
            // The three counters share the width equally through weight, separated by 1dp vertical
            // rules 28dp tall.
            Row(modifier = Modifier.fillMaxWidth()) {
                StatMini("进行中", activeCount, NextGenColors.primary, Modifier.weight(1f), isDark)
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(28.dp)
                        .background(borderColor),
                )
                StatMini("待办", todoCount, Color(0xFFF59E0B), Modifier.weight(1f), isDark)
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(28.dp)
                        .background(borderColor),
                )
                StatMini("已完成", doneCount, Color(0xFF059669), Modifier.weight(1f), isDark)
            }
        }
    }
}

/**
 * A coloured dot and the value sit on one line with the label centred beneath; the caller's
 * modifier carries the weight that sizes it in the row.
 */
@Composable
private fun StatMini(label: String, value: Int, color: Color, modifier: Modifier, isDark: Boolean) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).background(color, CircleShape))
            Spacer(Modifier.width(5.dp))
            Text(
                value.toString(),
                style = MaterialTheme.typography.titleMedium,
                color = color,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(2.dp))
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary,
        )
    }
}

/**
 * Draws a decorative wave whose bulges mark the hours of the work items. It takes 24 sample points
 * spread evenly across the width and draws a thin line through them, a gradient fill under them
 * and a faint midline.
 */
@Composable
private fun MiniRiverChart(items: List<WorkCardItem>, isDark: Boolean) {
    Canvas(modifier = Modifier.fillMaxWidth().height(56.dp)) {
        val stroke = 2.5.dp.toPx()
        val days = 24
        val w = size.width
        val h = size.height
        // The step splits the width into 23 gaps, so the first sample sits at x = 0 and the last
        // at x = w.
        val step = w / (days - 1)
        val mid = h / 2f

        // Takes the first one- or two-digit number followed by a colon in each time text, so
        // "09:30" yields 9 and "14:00-15:00" yields 14. Items with no time text, no match or an
        // hour outside 0 to 23 drop out. The Regex is built anew for each item on every draw.
        val hours = items
            .mapNotNull { it.timeText }
            .mapNotNull { t -> Regex("(\\d{1,2}):").find(t)?.groupValues?.get(1)?.toIntOrNull() }
            .filter { it in 0 until 24 }

        // Base sine wave, raised near the hours that have work items
        fun waveAt(i: Int): Float {
            val t = i.toFloat()
            // Maps the sample index onto a 0 to 24 hour scale: index 0 is hour 0, index 23 is hour
            // 24, and index 10 is about 10.43.
            val hourPos = t / (days - 1f) * 24f
            // The base wave has an amplitude of 0.22 of the height and repeats about every 22
            // samples, since its period is 2π × 3.5.
            var y = sin(t / 3.5f) * (h * 0.22f)
            for (hour in hours) {
                // Worked example with h = 100 px: sample 10 sits at hour 10.43, so an item at 9
                // o'clock gives d = 1.43 and lifts the point by (3 - 1.43) / 3 × 18 ≈ 9.4 px.
                val d = abs(hourPos - hour)
                if (d < 3f) {
                    // Each hour within 3 of this sample adds a linear bump of up to 0.18 of the
                    // height, fading to zero at 3 hours away. Two items at the same hour add two
                    // bumps. The offset is taken from y, which grows downward in Canvas
                    // coordinates, so the curve rises.
                    y -= (3f - d) / 3f * (h * 0.18f)
                }
            }
            return y
        }

        val path = Path()
        for (i in 0 until days) {
            // Samples are offset from the vertical middle, so negative wave values sit above it.
            val y = waveAt(i) + mid
            if (i == 0) path.moveTo(i * step, y) else path.lineTo(i * step, y)
        }
        // The line is drawn at half the stroke value, 1.25dp wide.
        drawPath(
            path = path,
            color = NextGenColors.primary,
            style = Stroke(width = stroke / 2f, cap = StrokeCap.Round),
        )
        // The fill path starts at the bottom-left corner, traces the same curve, drops to the
        // bottom-right corner and closes, so the gradient covers the area under the wave. It calls
        // waveAt again for each sample; the points match the line's because the function depends
        // only on the index and the parsed hours.
        val fill = Path()
        fill.moveTo(0f, h)
        for (i in 0 until days) {
            fill.lineTo(i * step, waveAt(i) + mid)
        }
        fill.lineTo(w, h)
        fill.close()
        // The fill fades from 35% opacity at the top of the canvas to 5% at the bottom.
        drawPath(
            path = fill,
            brush = Brush.verticalGradient(
                listOf(NextGenColors.primary.copy(alpha = 0.35f), NextGenColors.primary.copy(alpha = 0.05f)),
            ),
        )
        // A faint rule along the wave's centre line: white in dark mode, the primary colour in
        // light mode, both at 10% opacity.
        drawLine(
            color = (if (isDark) Color.White else NextGenColors.primary).copy(alpha = 0.1f),
            start = Offset(0f, mid),
            end = Offset(w, mid),
            strokeWidth = 1.dp.toPx(),
        )
    }
}

/**
 * Full-width pill button: RoundedCornerShape(50) rounds the corners by 50 percent of the height,
 * and clipping before the gradient and clickable keeps both the fill and the ripple inside the
 * pill.
 */
@Composable
private fun PrimaryButton(text: String, onClick: () -> Unit, isDark: Boolean) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(50))
            .background(Brush.horizontalGradient(listOf(NextGenColors.primary, NextGenColors.primaryDeep)))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * The four entries are rebuilt on each composition and stacked vertically with sp3 gaps. Each
 * card's tint comes from AccentPalette by its index, and a tap emits that entry's action.
 */
@Composable
private fun QuickGrid(
    isDark: Boolean,
    titleColor: Color,
    subColor: Color,
    onItemClick: (MineQuickAction) -> Unit,
) {
    val items = listOf(
        QuickEntry("番茄钟", "专注计时", Icons.Default.Timer, MineQuickAction.POMODORO),
        QuickEntry("日报填写", "每日工作日报", Icons.Default.EditNote, MineQuickAction.DAILY_REPORT),
        QuickEntry("多端空间", "首页 web 空间", Icons.Default.Cloud, MineQuickAction.SPACE),
        QuickEntry("关于", "版本与反馈", Icons.Default.Article, MineQuickAction.ABOUT),
    )
    Column(verticalArrangement = Arrangement.spacedBy(NextGenDimens.sp3)) {
        items.forEachIndexed { index, item ->
            QuickCard(
                item = item,
                tint = AccentPalette[index % AccentPalette.size],
                onClick = { onItemClick(item.action) },
                modifier = Modifier.fillMaxWidth(),
                isDark = isDark,
                titleColor = titleColor,
                subColor = subColor,
            )
        }
    }
}

/**
 * The modifier clips to the same large radius the surface uses, before clickable, so the ripple
 * matches the card outline.
 */
@Composable
private fun QuickCard(
    item: QuickEntry,
    tint: Color,
    onClick: () -> Unit,
    modifier: Modifier,
    isDark: Boolean,
    titleColor: Color,
    subColor: Color,
) {
    GlassSurface(
        modifier = modifier
            .clip(RoundedCornerShape(NextGenDimens.radiusLg))
            .clickable(onClick = onClick),
        radius = NextGenDimens.radiusLg,
        blur = 10.dp,
        tint = tint,
    ) {
        Row(
            modifier = Modifier.padding(NextGenDimens.sp4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon tile: the tint at 14% opacity sits behind the icon in full tint.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(NextGenDimens.radiusSm))
                    .background(tint.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) {
                // The entry title doubles as the accessibility label.
                Icon(
                    item.icon,
                    contentDescription = item.title,
                    modifier = Modifier.size(19.dp),
                    tint = tint,
                )
            }
            Spacer(Modifier.width(NextGenDimens.sp3))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    item.title,
                    style = MaterialTheme.typography.titleMedium,
                    color = titleColor,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    item.subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = subColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Decorative chevron with no description; the auto-mirrored icon flips to point left
            // in right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = subColor,
            )
        }
    }
}
