package com.nordavik.app.ui.nextgen

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Restores the window's previous system bar colors and UI visibility flags.
@Suppress("DEPRECATION")
internal fun DisposableEffectScope.restoreSystemBars(
    window: Window,
    oldStatusColor: Int,
    oldNavColor: Int,
    oldSystemUi: Int,
): DisposableEffectResult = onDispose {
    // Callers must capture these values before changing the window, or disposal reapplies the
    // changed ones.
    window.statusBarColor = oldStatusColor
    window.navigationBarColor = oldNavColor
    window.decorView.systemUiVisibility = oldSystemUi
}
