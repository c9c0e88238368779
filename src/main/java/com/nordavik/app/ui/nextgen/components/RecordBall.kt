/*
 * Draws a circular record button that switches between an idle plus look and an AI-input look,
 * driven only by the `active` flag. A tap or a long press on the ball each fires one haptic pulse
 * and then the matching callback. The gestures never change `active`; the caller owns it and must
 * flip it itself. While active, an expanding, fading ring is drawn behind the ball, the shadow
 * deepens through the animated glow value, and both gradients gain a white highlight. The ripple
 * transition keeps running even when idle; only its drawing depends on `active`.
 */
package com.nordavik.app.ui.nextgen.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.NextGenMotion

/**
 * 底部 + 主录入球（手动 + AI）。
 *
 * - 点按：手动新建日程（触发单次震动）
 * - 长按：启动 AI 自然语言录入（触发单次震动）
 */
@Composable
fun RecordBall(
    modifier: Modifier = Modifier,
    active: Boolean = false, // AI 录入中：脉动环 + 白色高光
    onTap: () -> Unit = {},
    onLongPress: () -> Unit = {},
) {
    // Read once during composition and captured by the gesture lambdas below, so they use the same
    // feedback handler that this composition provides.
    val haptic = LocalHapticFeedback.current
    // The gesture block below is started once, so it calls the newest callbacks through these.
    val currentOnTap by rememberUpdatedState(onTap)
    val currentOnLongPress by rememberUpdatedState(onLongPress)
    // AI 录入时的柔光强度：加深球体阴影
    val aiGlow by animateFloatAsState(
        targetValue = if (active) 1f else 0f,
        animationSpec = NextGenMotion.spring,
        label = "aiGlow",
    )
    // AI 聆听时的轻脉动环：从球体向外扩散的一圈呼吸环（低速、低存在感）
    val ripple = rememberInfiniteTransition(label = "aiRipple")
    // Grows linearly from 1 to 1.9 over 1300 ms, then jumps back to 1. For example, at 650 ms the
    // scale is 1.45. The scale is a drawing transform, so the ring spreads past the 'fabSize' box
    // without changing the layout.
    val rippleScale by ripple.animateFloat(
        initialValue = 1f,
        targetValue = 1.9f,
        animationSpec = infiniteRepeatable(
            animation = tween(1300, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "rippleScale",
    )
    // Shares the transition and timing with 'rippleScale', so the ring fades out exactly as it
    // reaches full size. At 650 ms alpha is 0.25, which gives a fill alpha of 0.25 × 0.28 = 0.07
    // and a border alpha of 0.25.
    val rippleAlpha by ripple.animateFloat(
        initialValue = 0.5f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1300, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "rippleAlpha",
    )

    // Both children have the same size and are centred. The ring is declared first, so it is drawn
    // beneath the ball.
    Box(modifier = modifier.size(NextGenDimens.fabSize), contentAlignment = Alignment.Center) {
        // 聆听时的轻脉动环（只渲染在 active 模式下）
        if (active) {
            // 'scale' comes before 'clip' and 'background', so the whole clipped circle and its
            // border grow together.
            Box(
                modifier = Modifier
                    .size(NextGenDimens.fabSize)
                    .scale(rippleScale)
                    .clip(CircleShape)
                    .background(NextGenColors.primary.copy(alpha = rippleAlpha * 0.28f))
                    .border(1.5.dp, NextGenColors.primary.copy(alpha = rippleAlpha), CircleShape),
            )
        }

        // Elevation jumps at once between 10 dp and 18 dp, while the shadow alphas ease with
        // 'aiGlow'. At a glow of 0.5, the ambient alpha is 0.35 and the spot alpha is 0.425. The
        // second gradient is painted over the first, so the first shows only where the second is
        // translucent.
        Box(
            modifier = Modifier
                .size(NextGenDimens.fabSize)
                .shadow(
                    elevation = if (active) 18.dp else 10.dp,
                    shape = CircleShape,
                    ambientColor = NextGenColors.primary.copy(alpha = 0.2f + aiGlow * 0.3f),
                    spotColor = NextGenColors.primary.copy(alpha = 0.25f + aiGlow * 0.35f),
                )
                .background(
                    Brush.linearGradient(
                        colors = if (active) listOf(
                            // AI 模式：球体渐变中加入白色高光
                            Color.White.copy(alpha = 0.9f),
                            NextGenColors.primarySoft,
                            NextGenColors.primary,
                            NextGenColors.primaryDeep,
                        ) else listOf(NextGenColors.primarySoft, NextGenColors.primaryDeep),
                    ),
                    CircleShape,
                )
                .background(
                    Brush.linearGradient(
                        colors = if (active) listOf(
                            Color.White.copy(alpha = 0.55f),
                            NextGenColors.primary,
                            NextGenColors.primaryDeep,
                        ) else listOf(NextGenColors.primary, NextGenColors.primaryDeep),
                    ),
                    CircleShape,
                )
                .pointerInput(Unit) {
                    // Inside 'pointerInput(Unit)', this detector starts once and is not restarted
                    // on recomposition. A press that reaches the long-press timeout calls
                    // 'onLongPress' and not 'onTap'. Both branches use the same 'LongPress' haptic
                    // type.
                    detectTapGestures(
                        onTap = {
                            // 单次震动：手动新建
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            currentOnTap()
                        },
                        onLongPress = {
                            // 单次震动：进入 AI 态
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            currentOnLongPress()
                        },
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // The icon, its size (24 dp to 26 dp) and its content description all switch with
            // `active`, so accessibility services announce the current mode.
            Icon(
                imageVector = if (active) Icons.Filled.AutoAwesome else Icons.Filled.Add,
                contentDescription = if (active) "AI 录入中" else "记录",
                tint = Color.White,
                modifier = Modifier.size(if (active) 26.dp else 24.dp),
            )
        }
    }
}
