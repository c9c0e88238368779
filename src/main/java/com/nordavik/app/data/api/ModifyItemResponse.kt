/*
 * Holds a modify-item result; every field is nullable and defaults to null.
 */
package com.nordavik.app.data.api

data class ModifyItemResponse(
    val status: String? = null,
    val company: List<WorkItemResponse>? = null,
    val personal: List<WorkItemResponse>? = null,
    val deleted: WorkItemResponse? = null,
    val error: String? = null
)
