/*
 * Reply to saving a custom section, whose nested section Gson reads from the custom_section key.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

data class CustomSectionSaveResponse(
    val status: String? = null,
    val replaced: Boolean? = null,
    @SerializedName("custom_section") val customSection: CustomSectionInfo? = null
)
