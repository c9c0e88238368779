package com.nordavik.app.data.api

data class AiTemplateSaveResponse(
    val ok: Boolean? = null,
    val id: String? = null,
    val error: String? = null
)
