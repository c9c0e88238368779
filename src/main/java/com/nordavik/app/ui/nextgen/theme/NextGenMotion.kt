package com.nordavik.app.ui.nextgen.theme

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

object NextGenMotion {
    // 回弹动画用的 spring
    val Spring: SpringSpec<Float> = spring(dampingRatio = 0.55f, stiffness = 320f)
    val Bouncy: SpringSpec<Float> = spring(dampingRatio = 0.4f, stiffness = 420f)

    // lowerCamel names used by the screens (own JVM names: the getters would clash with the PascalCase ones)
    @get:JvmName("springToken") val spring get() = Spring
}
