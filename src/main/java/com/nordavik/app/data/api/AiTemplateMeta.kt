package com.nordavik.app.data.api

/** One row of the AI template list. */
data class AiTemplateMeta(
    val id: String? = null,
    val name: String? = null,
    val category: String? = null,
    val is_active: Boolean? = null,
    val version: Int? = null,
    val updated_at: String? = null,
    val rules_preview: String? = null
)
