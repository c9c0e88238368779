/*
 * Request body for adding one item; with no arguments it holds type "company" and empty text,
 * summary and detail entries.
 */
package com.nordavik.app.data.api

data class AddItemRequest(
    val type: String = "company",
    val item: Map<String, String> = mapOf("text" to "", "summary" to "", "detail" to "")
)
