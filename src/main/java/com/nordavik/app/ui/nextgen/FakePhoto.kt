/*
 * Immutable record of emoji, name and recognized text, with data-class equality.
 */
package com.nordavik.app.ui.nextgen

internal data class FakePhoto(
    val emoji: String,
    val name: String,
    val recognized: String,
)
