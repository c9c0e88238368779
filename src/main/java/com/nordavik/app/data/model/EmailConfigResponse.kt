/*
 * Carries the email account settings read from JSON. Gson maps snake_case keys such as email_port
 * onto the camelCase properties.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key absent from the JSON is left null.
 */
data class EmailConfigResponse(
    val configured: Boolean? = null,
    @SerializedName("email_address") val emailAddress: String? = null,
    @SerializedName("email_server") val emailServer: String? = null,
    @SerializedName("email_port") val emailPort: Int? = null,
    @SerializedName("password_masked") val passwordMasked: String? = null,
    @SerializedName("email_fetch_interval") val emailFetchInterval: Int? = null,
    @SerializedName("email_type") val emailType: String? = null,
    @SerializedName("email_auto_import") val emailAutoImport: String? = null,
    val username: String? = null
)
