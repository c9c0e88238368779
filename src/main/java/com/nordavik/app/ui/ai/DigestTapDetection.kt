/*
 * Suspends while detecting taps in a pointer input scope and flips the given Boolean state on each
 * tap through DigestTapToggle.
 */
package com.nordavik.app.ui.ai

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectDigestTaps(expandedState: MutableState<Boolean>) =
    detectTapGestures(onTap = DigestTapToggle(expandedState))
