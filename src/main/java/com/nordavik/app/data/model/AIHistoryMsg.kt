/*
 * One earlier chat turn sent as history; the role defaults to user.
 */
package com.nordavik.app.data.model

data class AIHistoryMsg(
    val role: String = "user",
    val content: String = ""
)
