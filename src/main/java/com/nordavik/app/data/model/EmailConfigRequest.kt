/*
 * Describes email account settings sent as a request body, with snake_case JSON keys mapped
 * through @SerializedName; every field defaults to null, so a caller can fill only some, and under
 * Gson's default settings null fields are left out of the JSON.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

data class EmailConfigRequest(
    val address: String? = null,
    val server: String? = null,
    val port: Int? = null,
    val password: String? = null,
    @SerializedName("exchange_server") val exchangeServer: String? = null,
    @SerializedName("exchange_enabled") val exchangeEnabled: Boolean? = null,
    @SerializedName("fetch_interval") val fetchInterval: Int? = null,
    @SerializedName("email_type") val emailType: String? = null,
    @SerializedName("auto_import") val autoImport: String? = null
)
