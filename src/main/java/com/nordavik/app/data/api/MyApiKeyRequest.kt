/*
 * Request body carrying a single non-null api_key string.
 */
package com.nordavik.app.data.api

data class MyApiKeyRequest(
    val api_key: String
)
