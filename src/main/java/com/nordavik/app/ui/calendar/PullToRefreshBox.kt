/*
 * Wraps content in a box that slides down when the user keeps scrolling down past the top of
 * nested scrollable content, and refreshes if released past a threshold or when triggerPulse
 * changes. A nested scroll connection turns leftover downward scroll into pullPx and takes pull
 * back on upward scroll. When the fling ends, it decides whether to refresh. One animated offset
 * drives both the content translation and the spinner position. Its target is chosen in priority
 * order: stretching, dragging, refreshing, then rest. Stretching is a timed bounce that clears
 * itself after 380 ms.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * 轻量自绘下拉刷新。
 * 下拉超过阈值 -> 调用 onRefresh，并触发内容的弹动动画。
 */
@Composable
fun PullToRefreshBox(
    modifier: Modifier = Modifier,
    refreshing: Boolean,
    onRefresh: () -> Unit,
    triggerPulse: Int = 0, // 值变化且大于 0 时，内容触发一次弹动并调用 onRefresh
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    val indicatorPx = with(density) { 64.dp.toPx() }
    val maxPullPx = with(density) { 200.dp.toPx() }
    // A release refreshes only if the pull is strictly greater than 70dp. The pull itself is
    // capped at 200dp, so a pull of 120dp triggers a refresh and one of exactly 70dp does not.
    val thresholdPx = with(density) { 70.dp.toPx() }
    val stretchPx = with(density) { 150.dp.toPx() }

    // Raw drag distance in pixels, kept between 0 and maxPullPx and reset to 0 when the fling
    // ends.
    var pullPx by remember { mutableFloatStateOf(0f) }
    var dragging by remember { mutableStateOf(false) }
    var stretching by remember { mutableStateOf(false) }

    // triggerPulse 变化：内容向下拉开一次回弹并刷新
    LaunchedEffect(triggerPulse) {
        // The starting value 0 is skipped, and so is a pulse while already refreshing, so
        // onRefresh is not called twice.
        if (triggerPulse > 0 && !refreshing) {
            stretching = true
            onRefresh()
        }
    }

    // 无论是否还在刷新，都在限定时间后收回弹动
    LaunchedEffect(stretching) {
        if (stretching) {
            // Keyed on stretching, so setting it true starts this timer. Because 380 ms is shorter
            // than the 520 ms tween, the bounce can turn back before fully reaching stretchPx.
            delay(380)
            stretching = false
        }
    }

    // The tween duration is read at recomposition, so it switches as stretching flips.
    val offsetPx by animateFloatAsState(
        targetValue = when {
            stretching -> stretchPx
            dragging -> pullPx
            refreshing -> indicatorPx
            else -> 0f
        },
        animationSpec = tween(if (stretching) 520 else 420, easing = FastOutSlowInEasing),
        label = "pullContentOffset"
    )

    val nested = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(
                available: androidx.compose.ui.geometry.Offset,
                source: NestedScrollSource
            ): androidx.compose.ui.geometry.Offset {
                // Dragging back up first takes back the pull, so a pull under the threshold
                // on release does not refresh.
                if (!dragging || available.y >= 0f) return androidx.compose.ui.geometry.Offset.Zero
                // Limits upward movement to the current pull so pullPx never drops below zero. For
                // example, with pullPx at 30 and available.y at -50, this consumes -30 and passes
                // -20 on to the child.
                val dy = maxOf(available.y, -pullPx)
                pullPx += dy
                return androidx.compose.ui.geometry.Offset(0f, dy)
            }
            override fun onPostScroll(
                consumed: androidx.compose.ui.geometry.Offset,
                available: androidx.compose.ui.geometry.Offset,
                source: NestedScrollSource
            ): androidx.compose.ui.geometry.Offset {
                val dy = available.y
                // Only downward scroll the child could not use starts a pull. All of dy is
                // reported as consumed, even past the cap, so extra scroll is swallowed.
                if (!stretching && dy > 0f) {
                    dragging = true
                    pullPx = (pullPx + dy).coerceIn(0f, maxPullPx)
                    return androidx.compose.ui.geometry.Offset(0f, dy)
                }
                return androidx.compose.ui.geometry.Offset.Zero
            }
            override suspend fun onPreFling(available: Velocity) = Velocity.Zero
            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                if (dragging && !stretching) {
                    // The pull is captured before the reset, so the threshold check uses the
                    // distance at release.
                    val done = pullPx
                    dragging = false
                    pullPx = 0f
                    if (done > thresholdPx) {
                        stretching = true
                        onRefresh()
                    }
                }
                // No fling velocity is consumed, so flings pass through unchanged.
                return Velocity.Zero
            }
        }
    }

    // Clipping hides content shifted below the bottom edge and the spinner while it sits above the
    // top.
    Box(
        modifier = modifier
            .clipToBounds()
            .nestedScroll(nested)
            .fillMaxSize()
    ) {
        // 内容随偏移量整体下移
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { translationY = offsetPx }
        ) { content() }
        // 上方提示
        if (dragging || stretching || refreshing || offsetPx > 0f) {
            // 只在拉出来的空白区域显示小圆圈，避免压到月历顶部
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset { IntOffset(0, (offsetPx - indicatorPx).toInt()) }
            ) {
                // Nudges the 28dp spinner box 6dp into the revealed gap, which is indicatorPx tall
                // while refreshing.
                Box(
                    modifier = Modifier.offset(y = 6.dp).size(28.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                }
            }
        }
    }
}
