/*
 * Immutable data for one point: nx, ny, dp size, alpha, tint flag.
 */
package com.nordavik.app.ui.nextgen

internal class StarPoint(
    val nx: Float,
    val ny: Float,
    val sizeDp: Float,
    val alpha: Float,
    val tinted: Boolean,
)
