// STAND-IN for the Paddle-Lite OCR JNI predictor (com.baidu.paddle.lite.demo.ocr), which is not
// published anywhere this project can fetch. It has only the members LocalImageRecognizer calls.
// It does no neural OCR: it reads each pixel row of the image as one text line, taking every
// opaque pixel whose colour is not white as one dictionary index (its RGB value), left to right.
// Blank rows give nothing, so a photo without such coded rows gives no text.
package com.baidu.paddle.lite.demo.ocr

import android.graphics.Bitmap
import android.graphics.Point
import java.io.File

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

    init {
        // Like the native predictor, construction fails when the model files are missing.
        check(File(config.detModelFilename).exists() && File(config.recModelFilename).exists()) { "OCR model files not found" }
    }

    fun runImage(bitmap: Bitmap, maxSideLen: Int, runDet: Int, runCls: Int, runRec: Int): List<OcrResultModel> {
        check(!destroyed) { "predictor destroyed" }
        val out = mutableListOf<OcrResultModel>()
        for (y in 0 until bitmap.height) {
            val idx = mutableListOf<Int>()
            var left = -1
            var right = -1
            for (x in 0 until bitmap.width) {
                val c = bitmap.getPixel(x, y)
                if ((c ushr 24) == 0 || (c and 0xFFFFFF) == 0xFFFFFF) continue
                if (left < 0) left = x
                right = x
                idx.add(c and 0xFFFFFF)
            }
            if (idx.isEmpty()) continue
            out.add(
                OcrResultModel(
                    points = listOf(Point(left, y), Point(right, y), Point(right, y + 1), Point(left, y + 1)),
                    wordIndex = idx,
                    confidence = 1f,
                )
            )
        }
        return out
    }

    fun destory() {
        destroyed = true
    }
}
