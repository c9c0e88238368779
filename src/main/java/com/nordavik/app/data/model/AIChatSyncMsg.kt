/*
 * One chat message for syncing; ts defaults to the creation time in milliseconds.
 */
package com.nordavik.app.data.model

data class AIChatSyncMsg(
    val role: String = "user",
    val content: String = "",
    val ts: Long = System.currentTimeMillis()
)
