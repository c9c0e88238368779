/*
 * Key policy response; every field is nullable and null by default.
 */
package com.nordavik.app.data.api

data class KeyPolicyResponse(
    val status: String? = null,
    val use_server_key: Boolean? = null,
    val has_api_key: Boolean? = null,
    val api_key_masked: String? = null,
    val error: String? = null,
)
