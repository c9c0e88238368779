/*
 * Response for an AI balance query, where every field is nullable and defaults to null.
 */
package com.nordavik.app.data.api

data class AiBalanceResponse(
    val balance: String? = null,
    val currency: String? = null,
    val provider: String? = null,
    val error: String? = null
)
