package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Nothing to restore when the dialog window was left untouched.
internal fun DisposableEffectScope.noOpDispose(): DisposableEffectResult = onDispose { }
