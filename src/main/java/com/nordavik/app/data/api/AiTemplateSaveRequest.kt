package com.nordavik.app.data.api

/** Null fields are left out of the JSON, so a partial update sends only what is set. */
data class AiTemplateSaveRequest(
    val name: String? = null,
    val rules: String? = null,
    val category: String? = null,
    val is_active: Boolean? = null
)
