/*
 * Display options for one section: visibility, style, color and ordering position.
 */
package com.nordavik.app.data.model

data class SectionConfig(
    val show: Boolean? = null,
    val style: String? = null,
    val color: String? = null,
    val order: Int? = null,
)
