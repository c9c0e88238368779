package com.nordavik.app.ui.nextgen.theme

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

object NextGenMotion {
    // 回弹动画用的 spring
    val Spring: SpringSpec<Float> = spring(dampingRatio = 0.55f, stiffness = 320f)
    val Bouncy: SpringSpec<Float> = spring(dampingRatio = 0.4f, stiffness = 420f)
}
