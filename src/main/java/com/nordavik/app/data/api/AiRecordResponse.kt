/*
 * Response of an AI record call, listing the added company and personal items and their totals,
 * with every field defaulting to null.
 */
package com.nordavik.app.data.api

data class AiRecordResponse(
    val status: String? = null,
    val date: String? = null,
    val added_company: List<WorkItemResponse>? = null,
    val added_personal: List<WorkItemResponse>? = null,
    val total_company: Int? = null,
    val total_personal: Int? = null,
    val error: String? = null
)
