/*
 * Holds a media task deletion reply: status, removed flag and error, all nullable.
 */
package com.nordavik.app.data.model

data class MediaTaskDeleteResponse(
    val status: String? = null,
    val removed: Boolean? = null,
    val error: String? = null,
)
