/*
 * Template list response carrying AiTemplateMeta entries, a count and an error, all nullable.
 */
package com.nordavik.app.data.api

data class AiTemplateListResponse(
    val templates: List<AiTemplateMeta>? = null,
    val count: Int? = null,
    val error: String? = null
)
