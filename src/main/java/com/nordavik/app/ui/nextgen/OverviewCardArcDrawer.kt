/*
 * Draws a progress ring across the whole DrawScope. The first call paints a faint full-circle
 * track, and the second paints a primary-colored arc whose sweep follows doneAnim.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors

internal class OverviewCardArcDrawer(
    private val isDark: Boolean,
    private val doneAnim: Float,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Both arcs use this one width, so the progress arc sits exactly on the track.
        val stroke = with(canvas) { 7.dp.toPx() }

        canvas.drawArc(
            color = (if (isDark) Color.White else NextGenColors.primary).copy(alpha = if (isDark) 0.08f else 0.12f),
            startAngle = -90f,
            sweepAngle = 360f,
            useCenter = false,
            style = Stroke(width = stroke, cap = StrokeCap.Round),
        )

        // The arc starts at twelve o'clock and runs clockwise: a doneAnim of 0.25 sweeps 90
        // degrees.
        canvas.drawArc(
            color = NextGenColors.primary,
            startAngle = -90f,
            sweepAngle = 360f * doneAnim,
            useCenter = false,
            style = Stroke(width = stroke, cap = StrokeCap.Round),
        )
    }
}
