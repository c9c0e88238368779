// STAND-IN for the Paddle-Lite OCR JNI predictor (com.baidu.paddle.lite.demo.ocr), which is not
// published anywhere this project can fetch. It has only the members LocalImageRecognizer calls.
// It does no neural OCR: it hands the image to the `tesseract` command (Debian packages tesseract-ocr
// and tesseract-ocr-chi-sim) and gives each text line it reads, with the line's box and confidence,
// as indices into the dictionary (ppocr_keys_v1.txt) that lies beside the model files.
// Characters missing from the dictionary are left out, as the real model can only give its own.
package com.baidu.paddle.lite.demo.ocr

import android.graphics.Bitmap
import android.graphics.Point
import java.io.File
import java.util.concurrent.TimeUnit

class OCRPredictorNative(config: Config) {

    class Config {
        var detModelFilename: String = ""
        var recModelFilename: String = ""
        var clsModelFilename: String = ""
        var useOpencl: Int = 0
        var cpuThreadNum: Int = 1
        var cpuPower: String = ""
    }

    private var destroyed = false
    private val dict: Map<String, Int>

    init {
        // Like the native predictor, construction fails when the model files are missing.
        check(File(config.detModelFilename).exists() && File(config.recModelFilename).exists()) { "OCR model files not found" }
        dict = File(File(config.recModelFilename).parentFile, "ppocr_keys_v1.txt").readLines().withIndex().associate { it.value to it.index }
    }

    fun runImage(bitmap: Bitmap, maxSideLen: Int, runDet: Int, runCls: Int, runRec: Int): List<OcrResultModel> {
        check(!destroyed) { "predictor destroyed" }
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val img = File.createTempFile("ocr", ".ppm")
        try {
            img.outputStream().buffered().use { o ->
                o.write("P6 $w $h 255\n".toByteArray())
                for (c in px) { o.write(c shr 16 and 255); o.write(c shr 8 and 255); o.write(c and 255) }
            }
            val p = ProcessBuilder("tesseract", img.path, "stdout", "-l", "chi_sim+eng", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val tsv = p.inputStream.bufferedReader().readLines()
            check(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0) { "tesseract failed" }
            // tsv columns: level page block par line word left top width height conf text; level 5 is a word.
            val words = tsv.map { it.split('\t') }.filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }
            return words.groupBy { it.subList(1, 5) }.values.map { line ->
                val n = line.map { it.subList(6, 10).map(String::toInt) }
                val left = n.minOf { it[0] }
                val top = n.minOf { it[1] }
                val right = n.maxOf { it[0] + it[2] }
                val bottom = n.maxOf { it[1] + it[3] }
                OcrResultModel(
                    points = listOf(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom)),
                    wordIndex = line.joinToString(" ") { it[11] }.codePoints().toArray().map { String(Character.toChars(it)) }.mapNotNull { dict[it] },
                    confidence = line.map { it[10].toFloat() }.average().toFloat() / 100f,
                )
            }
        } finally {
            img.delete()
        }
    }

    fun destory() {
        destroyed = true
    }
}
