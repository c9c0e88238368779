package com.nordavik.app.ui.nextgen

/** 单条消息。 */
data class AiMessage(val role: Role, val text: String)
