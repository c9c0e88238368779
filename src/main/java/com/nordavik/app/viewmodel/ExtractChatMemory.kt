/*
 * Passes the key, message and reply unchanged to localDeepSeekExtractMemory and returns its list.
 */
package com.nordavik.app.viewmodel

suspend fun CalendarViewModel.extractChatMemory(localKey: String, message: String, reply: String): List<String> {
        return localDeepSeekExtractMemory(localKey, message, reply)
    }
