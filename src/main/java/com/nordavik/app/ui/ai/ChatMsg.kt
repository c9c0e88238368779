/*
 * An immutable chat message holding a role, its text and three display flags.
 */
package com.nordavik.app.ui.ai

internal data class ChatMsg(
    val role: String,
    val text: String,
    val isAction: Boolean = false,
    val isMediaCard: Boolean = false,
    val isWelcome: Boolean = false
)
