/*
 * Status, optional error and a string-to-string map read from the JSON key section_nicknames.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

data class SectionNicknamesResponse(
    val status: String = "",
    @SerializedName("section_nicknames")
    val sectionNicknames: Map<String, String> = emptyMap(),
    val error: String? = null,
)
