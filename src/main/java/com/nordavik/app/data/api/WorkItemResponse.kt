/*
 * Holds one work item's text, summary and detail, each nullable and defaulting to null.
 */
package com.nordavik.app.data.api

data class WorkItemResponse(
    val text: String? = null,
    val summary: String? = null,
    val detail: String? = null
)
