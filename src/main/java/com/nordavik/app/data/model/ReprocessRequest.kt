/*
 * Holds one required date string, and its format is not checked here.
 */
package com.nordavik.app.data.model

data class ReprocessRequest(
    val date: String,
)
