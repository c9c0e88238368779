package com.nordavik.app.ui.nextgen

import org.json.JSONArray

/*
 * The OCR word lists of SettingsOcrScreen / OcrFrequentEditScreen: frequent filters and trigger
 * words ("word→target"), ignore words. No endpoint names them, so they are kept in the app's own
 * preferences (appPrefs), one JSON array per list.
 */

private const val FREQUENT = "ocr_frequent_words"
private const val IGNORE = "ocr_ignore_words"
private const val TRIGGER = "ocr_trigger_words"

private fun NextGenDataViewModel.readList(key: String): List<String> = runCatching {
    val arr = JSONArray(appPrefs().getString(key, null) ?: "[]")
    List(arr.length()) { arr.getString(it) }
}.getOrDefault(emptyList())

private fun NextGenDataViewModel.writeList(key: String, list: List<String>) {
    appPrefs().edit().putString(key, JSONArray(list).toString()).apply()
    _uiState.value = when (key) {
        FREQUENT -> _uiState.value.copy(ocrFrequent = list)
        IGNORE -> _uiState.value.copy(ocrIgnore = list)
        else -> _uiState.value.copy(ocrTrigger = list)
    }
}

/** "word→target" entries: a new target for the same word replaces the old entry. */
private fun NextGenDataViewModel.putPair(key: String, word: String, target: String) {
    val w = word.trim()
    if (w.isEmpty() || target.isBlank()) return
    writeList(key, readList(key).filterNot { it.substringBefore("→") == w } + "$w→${target.trim()}")
}

/** Removes an entry given whole ("a→b") or by its word ("a"). */
private fun NextGenDataViewModel.removeEntry(key: String, word: String) {
    val w = word.trim()
    writeList(key, readList(key).filterNot { it == w || it.substringBefore("→") == w })
}

fun NextGenDataViewModel.loadOcrFrequent(cb: (List<String>, String?) -> Unit = { _, _ -> }) =
    readList(FREQUENT).also { writeList(FREQUENT, it); cb(it, null) }

fun NextGenDataViewModel.loadOcrIgnoreWords(cb: (List<String>, String?) -> Unit = { _, _ -> }) =
    readList(IGNORE).also { writeList(IGNORE, it); cb(it, null) }

fun NextGenDataViewModel.loadOcrTriggerWords(cb: (List<String>, String?) -> Unit = { _, _ -> }) =
    readList(TRIGGER).also { writeList(TRIGGER, it); cb(it, null) }

fun NextGenDataViewModel.updateOcrFrequent(word: String, target: String) = putPair(FREQUENT, word, target)

fun NextGenDataViewModel.removeOcrFrequent(word: String) = removeEntry(FREQUENT, word)

fun NextGenDataViewModel.updateOcrIgnore(word: String) {
    val w = word.trim()
    if (w.isNotEmpty() && w !in readList(IGNORE)) writeList(IGNORE, readList(IGNORE) + w)
}

fun NextGenDataViewModel.removeOcrIgnoreWord(word: String) = removeEntry(IGNORE, word)

fun NextGenDataViewModel.updateOcrTrigger(word: String, target: String) = putPair(TRIGGER, word, target)

fun NextGenDataViewModel.removeOcrTriggerWord(word: String) = removeEntry(TRIGGER, word)

/**
 * The user settles a word where the AI's reading differs from the list: [list] ("frequent" or
 * "trigger"), the [word], the AI's reading and the [chosen] target, which is kept.
 */
fun NextGenDataViewModel.confirmAiConflictWord(list: String, word: String, aiReading: String, chosen: String) =
    putPair(if (list == "trigger") TRIGGER else FREQUENT, word, chosen.ifBlank { aiReading })
