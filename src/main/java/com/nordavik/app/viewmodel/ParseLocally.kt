/*
 * Hands text recognition to the view model's local recognizer, using the given key.
 */
package com.nordavik.app.viewmodel

internal fun parseLocally(model: CalendarViewModel, localKey: String, text: String): List<AiParsedItem> {
    return model.localDeepSeekRecognize(localKey, text)
}
