// STAND-IN for the whisper.cpp JNI binding (com.whispercpp.java.whisper.WhisperContext), which is
// not published anywhere this project can fetch. It has only the members LocalSpeechRecognizer
// calls. It does no speech recognition: it checks that the model file starts with the ggml magic and describes the
// 16 kHz samples it is given (their length and loudness). Failures are IllegalStateException,
// never UnsatisfiedLinkError, since the callers catch Exception only.
package com.whispercpp.java.whisper

import java.io.File
import kotlin.math.abs

class WhisperContext private constructor(private val modelPath: String) {
    private var closed = false

    fun transcribeData(data: FloatArray): String {
        check(!closed) { "context closed" }
        if (data.isEmpty()) return ""
        val peak = data.maxOf { abs(it) }
        // Near silence gives no text, as the real model gives for an empty recording.
        if (peak < 0.01f) return ""
        val seconds = data.size / 16_000f
        return "语音 %.1f 秒".format(seconds)
    }

    fun close() {
        closed = true
    }

    companion object {
        @JvmStatic
        fun createContextFromFile(filePath: String): WhisperContext {
            val f = File(filePath)
            check(f.isFile && f.length() > 0) { "model file not found: $filePath" }
            check(f.inputStream().use { String(it.readNBytes(4), Charsets.ISO_8859_1) } == "lmgg") { "not a ggml model: $filePath" }
            return WhisperContext(filePath)
        }
    }
}
