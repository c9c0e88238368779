/*
 * Reply about an API key; every field is nullable, defaulting to null.
 */
package com.nordavik.app.data.api

data class MyApiKeyResponse(
    val ok: Boolean? = null,
    val api_key_masked: String? = null,
    val has_api_key: Boolean? = null,
    val error: String? = null
)
