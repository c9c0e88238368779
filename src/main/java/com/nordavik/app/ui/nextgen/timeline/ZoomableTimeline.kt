/*
 * Renders one day's work items as a vertical timeline that can switch between a card list and a
 * condensed river view, with a header, a search-style bar and an empty state. ZoomableTimeline
 * owns the mutable state: the list of items and the showRiver flag, which both the header button
 * and a two-finger pinch detector flip. The header reads that flag to pick its title and toggle
 * icon, and a Crossfade reads it to swap the list for WorkRiver. Each list row is a TimelineRow,
 * whose card click either goes to the caller's handler or marks the item done through
 * completeItem, which rewrites the shared list.
 */
package com.nordavik.app.ui.nextgen.timeline

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.components.GlassSurface
import com.nordavik.app.ui.nextgen.components.WorkCard
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.NextGenMotion
import com.nordavik.app.ui.nextgen.theme.WorkState
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
fun ZoomableTimeline(
    modifier: Modifier = Modifier,
    timelineItems: List<WorkCardItem> = TimelineDemoData.items(),
    onOpenCodeMap: (() -> Unit)? = null,
    onItemClick: ((WorkCardItem) -> Unit)? = null,
    onItemLongClick: ((WorkCardItem) -> Unit)? = null,
    compactHeader: Boolean = false,
    date: LocalDate = LocalDate.now(),
) {
    // Night mode is detected only by exact equality of the theme background with NightBg; any
    // other background, even a dark one, gets the day gradient and colours.
    val isNight = MaterialTheme.colorScheme.background == NextGenColors.NightBg
    val bgTop = if (isNight) NextGenColors.NightBg else NextGenColors.BgTop
    val bgBottom = if (isNight) NextGenColors.NightBgSoft else NextGenColors.BgBottom
    val haptic = LocalHapticFeedback.current
    var showRiver by remember { mutableStateOf(false) }
    val zoomAmount by animateFloatAsState(
        targetValue = if (showRiver) 1f else 0f,
        animationSpec = NextGenMotion.spring,
        label = "zoom",
    )

    // remember has no key, so the list is taken from timelineItems once. Later values of the parameter
    // are ignored, and completions made here are kept instead.
    val items = remember { mutableStateOf(timelineItems) }
    // Replaces every element equal to target with a DONE copy, so equality, not identity or
    // position, picks the item: two equal items are both completed. An item already DONE is
    // skipped entirely, with no haptic and no state write.
    val completeItem: (WorkCardItem) -> Unit = { target ->
        if (target.state != WorkState.DONE) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            items.value = items.value.map {
                if (it == target) it.copy(state = WorkState.DONE) else it
            }
        }
    }
    // Used by the header button; it flips the same showRiver flag the pinch detector flips, so
    // both inputs stay in step.
    val toggleZoom: () -> Unit = {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        showRiver = !showRiver
    }

    // The pointerInput key is Unit, so the gesture loop starts once and is not restarted on
    // recomposition; it still sees the current showRiver because that is read through state at
    // each event.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(bgTop, bgBottom)))
            .pointerInput(Unit) {
                // Pinch in switches to the river view, pinch out back to the list
                awaitEachGesture {
                    // requireUnconsumed = false lets a gesture that starts on a card, whose own
                    // click handling may consume the down, still be tracked as a pinch.
                    awaitFirstDown(requireUnconsumed = false)
                    // Reset per gesture, so spread from an earlier pinch never carries over.
                    var pinch = 1f
                    do {
                        val event = awaitPointerEvent()
                        // calculateZoom gives the ratio of finger spread between the last two
                        // events; pinch multiplies them up since the gesture began or last
                        // toggled, so a value below 1 means the fingers moved together. A single
                        // finger always gives 1 and never toggles. A change of under 10% does not
                        // toggle, so a slight wobble of the spread keeps the view. Because each
                        // branch also checks the current mode, a pinch in only enters the river
                        // view and a pinch out only leaves it. Reversing direction within one
                        // gesture switches back.
                        pinch *= event.calculateZoom()
                        // Example: two events each giving a zoom of 0.94 make pinch about 0.88,
                        // which is below 0.9, so the list switches to the river view and pinch
                        // restarts at 1.
                        if ((pinch < 0.9f && !showRiver) || (pinch > 1.1f && showRiver)) {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            showRiver = !showRiver
                            pinch = 1f
                        }
                    } while (event.changes.any { it.pressed })
                }
            },
    ) {
        // A fixed radial glow laid under the content; its centre and radius are in pixels, not dp,
        // so its placement varies with screen density.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            NextGenColors.Primary.copy(alpha = if (isNight) 0.14f else 0.10f),
                            NextGenColors.Primary.copy(alpha = 0.03f),
                            Color.Transparent,
                        ),
                        center = Offset(220f, 360f),
                        radius = 1000f,
                    ),
                ),
        )
        // The header stays fixed above the crossfading body, so switching views never moves it.
        Column(modifier = Modifier.fillMaxSize()) {
            TimelineHeader(
                showRiver = showRiver,
                hasItems = items.value.isNotEmpty(),
                onToggleZoom = toggleZoom,
                onOpenCodeMap = onOpenCodeMap,
                modifier = Modifier.statusBarsPadding().navigationBarsPadding(),
                compact = compactHeader,
                date = date,
            )

            // The empty check runs inside the Crossfade, so an empty list shows the empty state in
            // both modes, and a switch still crossfades between two identical empty states.
            Crossfade(
                targetState = showRiver,
                animationSpec = NextGenMotion.spring,
                label = "view",
            ) { river ->
                if (items.value.isEmpty()) {
                    // Shown in place of either view whenever there are no items; items can only be
                    // added through timelineItems on first composition, so once shown it stays.
                    TimelineEmptyState(modifier = Modifier.weight(1f).fillMaxWidth())
                } else if (river) {
                    WorkRiver(
                        items = items.value,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = NextGenDimens.PageMargin, vertical = 0.dp),
                    )
                } else {
                    // The list view; Sp8 bottom padding leaves room below the last card.
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(
                            start = NextGenDimens.PageMargin,
                            top = NextGenDimens.Sp2,
                            end = NextGenDimens.PageMargin,
                            bottom = NextGenDimens.Sp8,
                        ),
                        reverseLayout = false,
                        verticalArrangement = Arrangement.spacedBy(NextGenDimens.Sp4),
                    ) {
                        // Each key must be unique across the list; an item with an empty uuid
                        // falls back to its position, so an item at index 3 with no uuid gets the
                        // key "#3". isLast compares against the current list, so only the final
                        // row drops its connector line.
                        itemsIndexed(items.value, key = { i, item -> item.uuid.ifEmpty { "#$i" } }) { i, item ->
                            TimelineRow(
                                item = item,
                                isLast = i == items.value.lastIndex,
                                onComplete = { completeItem(item) },
                                onItemClick = onItemClick,
                                onItemLongClick = onItemLongClick,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the date, a title, the view toggle and an optional code-map button, then a search-style
 * bar. When compact is true only the bar is drawn, with Sp1 instead of Sp4 for the padding and
 * gap.
 */
@Composable
private fun TimelineHeader(
    showRiver: Boolean,
    hasItems: Boolean,
    onToggleZoom: () -> Unit,
    onOpenCodeMap: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    date: LocalDate = LocalDate.now(),
) {
    val isNight = MaterialTheme.colorScheme.background == NextGenColors.NightBg
    val textPrimary = if (isNight) NextGenColors.NightText else NextGenColors.TextPrimary
    val textSecondary = if (isNight) NextGenColors.NightMuted else NextGenColors.TextSecondary
    Column(
        modifier = modifier.padding(
            horizontal = NextGenDimens.PageMargin,
            vertical = if (compact) NextGenDimens.Sp1 else NextGenDimens.Sp4,
        ),
    ) {
        if (!compact) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // Formats the date with a Chinese-locale pattern of month, day and short
                    // weekday name.
                    Text(
                        date.format(DateTimeFormatter.ofPattern("M月d日 · EEE", Locale.CHINA)),
                        color = if (isNight) NextGenColors.PrimarySoft else NextGenColors.PrimaryDeep,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Spacer(Modifier.height(2.dp))
                    // The river title is used only when the river view is on and there are items;
                    // with an empty list the list title stays even in river mode, matching the
                    // empty state shown in both modes.
                    Text(
                        if (showRiver && hasItems) "工作节奏" else "今天",
                        color = textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineMedium,
                    )
                }
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(NextGenColors.PrimarySoft.copy(alpha = if (isNight) 0.16f else 0.35f))
                        .clickable(onClick = onToggleZoom)
                        .padding(horizontal = NextGenDimens.Sp3, vertical = NextGenDimens.Sp2),
                ) {
                    // The icon and its description show the view a tap would switch to, not the
                    // current one: a list icon while the river is shown and a waves icon while the
                    // list is shown.
                    Icon(
                        imageVector = if (showRiver) Icons.Filled.ViewList else Icons.Filled.Waves,
                        contentDescription = if (showRiver) "切换到列表" else "缩略为节奏图",
                        modifier = Modifier.size(20.dp),
                        tint = if (isNight) NextGenColors.PrimarySoft else NextGenColors.PrimaryDeep,
                    )
                }
                // The code-map button and its spacer are drawn only when a callback is supplied,
                // so a null onOpenCodeMap removes the button instead of showing a dead one.
                if (onOpenCodeMap != null) {
                    Spacer(Modifier.width(NextGenDimens.Sp2))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(NextGenColors.PrimarySoft.copy(alpha = if (isNight) 0.16f else 0.35f))
                            .clickable(onClick = onOpenCodeMap)
                            .padding(horizontal = NextGenDimens.Sp3, vertical = NextGenDimens.Sp2),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.AccountTree,
                            contentDescription = "切换到代码脑图",
                            modifier = Modifier.size(20.dp),
                            tint = if (isNight) NextGenColors.PrimarySoft else NextGenColors.PrimaryDeep,
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(if (compact) NextGenDimens.Sp1 else NextGenDimens.Sp4))
        // The bar has no click or input handling here; it only shows a search icon and a prompt.
        GlassSurface(
            cornerRadius = NextGenDimens.RadiusMd,
            blurRadius = 6.dp,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = NextGenDimens.Sp4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Search,
                    contentDescription = "搜索",
                    modifier = Modifier.width(18.dp),
                    tint = textSecondary,
                )
                Spacer(Modifier.width(NextGenDimens.Sp3))
                Text("问 AI：今天做了什么？说一句就能记下", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** 时间轴一行：左侧时间与节点（非末行下接连线），右侧 WorkCard */
@Composable
internal fun TimelineRow(
    item: WorkCardItem,
    isLast: Boolean,
    onComplete: (() -> Unit)?,
    onItemClick: ((WorkCardItem) -> Unit)? = null,
    onItemLongClick: ((WorkCardItem) -> Unit)? = null,
) {
    val isNight = MaterialTheme.colorScheme.background == NextGenColors.NightBg
    val timeColor = if (isNight) NextGenColors.NightMuted else NextGenColors.TextSecondary
    val lineColor = if (isNight) NextGenColors.NightBorder else Color(0xFFB8C4D0)
    // The flag starts false and the effect sets it true after the first composition, which is what
    // makes AnimatedVisibility run its enter animation. The state is not keyed, so the animation
    // replays each time the row enters composition, including when it scrolls back into a lazy
    // list.
    val appeared = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { appeared.value = true }

    // The row fades in with the shared spring while sliding up over 280 ms from a quarter of its
    // own height below; a 120 px row starts 30 px lower.
    AnimatedVisibility(
        visible = appeared.value,
        enter = fadeIn(NextGenMotion.spring) + slideInVertically(
            tween(280),
            initialOffsetY = { it / 4 },
        ),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The left rail has a fixed width, so times and nodes line up in one column no matter
            // how wide a card is.
            Column(
                modifier = Modifier.width(NextGenDimens.RailWidth),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier.width(NextGenDimens.RailWidth).height(18.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = item.timeText,
                        color = timeColor,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                TimelineNode(category = item.category, state = item.state)
                // The connector is a fixed 56 dp line under the node, not stretched to the card's
                // height, so a tall card leaves a gap before the next node and a short one lets
                // the line run past it.
                if (!isLast) {
                    Spacer(Modifier.height(NextGenDimens.Sp4))
                    Box(
                        modifier = Modifier
                            .width(2.dp)
                            .height(56.dp)
                            .background(lineColor),
                    )
                }
            }
            Spacer(Modifier.width(NextGenDimens.Sp3))
            // A tap calls onItemClick when one is given, and then never completes the item; only
            // without onItemClick does a tap on an item not yet DONE call onComplete. A tap on a
            // DONE item with no onItemClick does nothing.
            WorkCard(
                item = item,
                modifier = Modifier.weight(1f),
                onClick = {
                    if (onItemClick != null) {
                        onItemClick(item)
                    } else if (item.state != WorkState.DONE && onComplete != null) {
                        onComplete()
                    }
                },
                onLongClick = onItemLongClick?.let { { it(item) } },
            )
        }
    }
}

/**
 * Static placeholder with no state or input; its caller passes the weight, and the column centres
 * the card vertically within that height.
 */
@Composable
private fun TimelineEmptyState(modifier: Modifier = Modifier) {
    val isNight = MaterialTheme.colorScheme.background == NextGenColors.NightBg
    val textPrimary = if (isNight) NextGenColors.NightText else NextGenColors.TextPrimary
    val textSecondary = if (isNight) NextGenColors.NightMuted else NextGenColors.TextSecondary
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = NextGenDimens.PageMargin),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        GlassSurface(
            modifier = Modifier.fillMaxWidth(),
            cornerRadius = NextGenDimens.RadiusLg,
            blurRadius = 10.dp,
            rimColor = NextGenColors.Primary,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(NextGenDimens.Sp6),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A 72 dp circle with a soft-to-deep primary gradient and a translucent white rim,
                // holding the sparkle icon.
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(
                                listOf(NextGenColors.PrimarySoft, NextGenColors.PrimaryDeep),
                            ),
                        )
                        .border(1.dp, Color.White.copy(alpha = 0.5f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.AutoAwesome, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.White)
                }
                Spacer(Modifier.height(NextGenDimens.Sp4))
                Text("今天还没有记录", color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(NextGenDimens.Sp2))
                Text("点右下角记录球，说一句话就能记下", color = textSecondary, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                Spacer(Modifier.height(NextGenDimens.Sp4))
                // A pill-shaped example voice command with a mic icon; it is decorative and not
                // clickable.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(NextGenColors.Primary.copy(alpha = 0.1f))
                        .padding(horizontal = NextGenDimens.Sp3, vertical = NextGenDimens.Sp2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Mic, contentDescription = null, modifier = Modifier.size(14.dp), tint = NextGenColors.Primary)
                    Spacer(Modifier.width(NextGenDimens.Sp2))
                    Text("“记一下：B1 线信号联调已完成”", color = textSecondary, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
