package com.nordavik.app.viewmodel

/**
 * mediaPath and mediaPaths both default to empty; taskId defaults to null. taskIds are all the
 * record's tasks (one per image in the multi modes), taskId among them.
 */
data class PendingMediaConfirm(
    val kind: String,
    val recognizedText: String,
    val mediaPath: String = "",
    val mediaPaths: List<String> = emptyList(),
    val parsedPreview: List<Map<String, String>> = emptyList(),
    val date: String = "",
    val singleItem: Boolean = false,
    val taskId: String? = null,
    val taskIds: List<String> = listOfNotNull(taskId),
)
