/*
 * Builds a fingerprint key from text, or summary when text is null, then "#" and source.
 */
package com.nordavik.app.data.local

import com.nordavik.app.data.model.WorkItem

/** 指纹键：text（为空时取 summary）# source */
fun WorkItem.normalizerKey(): String {
    return "${text ?: summary ?: ""}#${source ?: ""}"
}
