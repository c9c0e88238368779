package com.nordavik.app.ui.nextgen

import androidx.compose.ui.graphics.Color

/**
 * Immutable; all five values are fixed at construction.
 */
internal class Nebula(val nx: Float, val ny: Float, val radiusDp: Float, val color: Color, val alpha: Float)
