/*
 * Suspends through one pointer gesture, from the first down until every pointer lifts, and
 * multiplies up the pinch scale while at least two pointers are pressed. Once the scaled motion
 * passes touch slop, it consumes moved changes and writes showRiver at most once, with haptic
 * feedback.
 */
package com.nordavik.app.ui.nextgen.timeline

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.math.abs

/**
 * Detects a two-finger pinch gesture on the timeline.
 *
 * Pinching together (scale < 0.8) shows the river view,
 * spreading apart (scale > 1.25) hides it.
 */
internal suspend fun AwaitPointerEventScope.zoomGesture(
    haptic: HapticFeedback,
    showRiver: MutableState<Boolean>
) {
    awaitFirstDown(requireUnconsumed = false)
    // Running product of each event's clamped zoom, so two events at 0.85 give 0.7225, which is
    // below 0.8 and shows the river.
    var zoom = 1f
    var past = false
    // Stays true until the gesture ends, so pinching back past the other threshold does nothing.
    var triggered = false
    // Events with fewer than two pressed pointers are skipped, but the loop continues while any
    // pointer remains pressed.
    do {
        val event = awaitPointerEvent()
        if (event.changes.count { it.pressed } >= 2) {
            zoom *= event.calculateZoom().coerceIn(0.5f, 2f)
            val centroidSize = event.calculateCentroidSize(useCurrent = false)

            if (!past) {
                // A zoom of 0.9 with centroid size 200 gives a motion of 20, which is then
                // compared against touchSlop.
                val zoomMotion = abs(1 - zoom) * centroidSize
                if (zoomMotion > viewConfiguration.touchSlop) past = true
            }
            if (past) {
                event.changes.forEach {
                    if (it.positionChanged()) it.consume()
                }

                // Trigger action based purely on scale threshold, once per gesture
                if (!triggered) {
                    if (zoom < 0.8f) {
                        // Pinch together → show river
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        showRiver.value = true
                        triggered = true
                    } else if (zoom > 1.25f) {
                        // Spread apart → hide river
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        showRiver.value = false
                        triggered = true
                    }
                }
            }
        }
    } while (event.changes.any { it.pressed })
}
