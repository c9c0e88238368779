/*
 * Request body that uploads a batch of chat messages for syncing.
 */
package com.nordavik.app.data.model

data class AIChatSyncRequest(
    val messages: List<AIChatSyncMsg> = emptyList()
)
