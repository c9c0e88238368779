package com.nordavik.app.data.model

// ═══════════════════════════════════════════════════════════════════════
//  AI 服务相关模型
// ═══════════════════════════════════════════════════════════════════════

data class AiMemoryItem(
    val text: String = "",
    val ts: Long = 0
)
