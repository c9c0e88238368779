/*
 * Holds an image upload result; every field is nullable and defaults to null.
 */
package com.nordavik.app.data.api

data class UploadImageResponse(
    val status: String? = null,
    val url: String? = null,
    val full_url: String? = null,
    val error: String? = null
)
