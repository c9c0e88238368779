package com.nordavik.app.ui.settings

/** AI 规则分类 */
data class AiRuleCategory(
    val key: String,
    val label: String,
    val desc: String,
    val icon: String
)
