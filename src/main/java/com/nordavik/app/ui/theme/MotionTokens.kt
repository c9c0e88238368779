/*
 * Defines three animation durations in milliseconds and the float tween specs built from them.
 */
package com.nordavik.app.ui.theme

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * 动画预设，含 fast/normal/slow 三档。
 */
object MotionTokens {
    const val FAST_MS = 100
    const val NORMAL_MS = 200
    const val SLOW_MS = 350

    /**
     * A tween given only a duration uses Compose's default FastOutSlowIn easing with no delay.
     */
    val Fast: TweenSpec<Float> = tween(FAST_MS)
    val Normal: TweenSpec<Float> = tween(NORMAL_MS)
    val Slow: TweenSpec<Float> = tween(SLOW_MS)
}
