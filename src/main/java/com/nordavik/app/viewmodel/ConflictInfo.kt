/*
 * Pairs local and server mtimes and text previews for one date; section and sectionLabel default
 * to empty.
 */
package com.nordavik.app.viewmodel

data class ConflictInfo(
    val date: String,
    val section: String = "",
    val sectionLabel: String = "",
    val localMtime: Double,
    val serverMtime: Double,
    val localPreview: String,
    val serverPreview: String,
)
