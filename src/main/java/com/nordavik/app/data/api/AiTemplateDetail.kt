/*
 * One AI template's id, name, rules, active flag and category, where every field, error included,
 * is nullable.
 */
package com.nordavik.app.data.api

data class AiTemplateDetail(
    val id: String? = null,
    val name: String? = null,
    val rules: String? = null,
    val is_active: Boolean? = null,
    val category: String? = null,
    val error: String? = null
)
