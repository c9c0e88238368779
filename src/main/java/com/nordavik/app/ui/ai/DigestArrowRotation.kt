/*
 * Sets a graphics layer's Z rotation to the angle held in a Float state, reading that state each
 * time the layer block runs.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DigestArrowRotation(
    private val arrowRotationState: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.rotationZ = arrowRotationState.value
    }
}
