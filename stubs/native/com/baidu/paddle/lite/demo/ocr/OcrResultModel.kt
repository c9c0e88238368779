// STAND-IN for the Paddle-Lite OCR result type (see OCRPredictorNative.kt in this folder).
package com.baidu.paddle.lite.demo.ocr

import android.graphics.Point

class OcrResultModel(
    val points: List<Point>,
    val wordIndex: List<Int>,
    val confidence: Float,
)
