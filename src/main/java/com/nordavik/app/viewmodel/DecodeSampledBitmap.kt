package com.nordavik.app.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Decodes [f] scaled down by a power of two so that its longer side is at most about [maxSide]
 * pixels (a 4000 px photo with maxSide 960 is read at a quarter size, 1000 px).
 */
internal fun decodeSampledBitmap(f: File, maxSide: Int): Bitmap {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(f.absolutePath, bounds)
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
    return BitmapFactory.decodeFile(f.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
        ?: throw IllegalArgumentException("无法读取图片: ${f.name}")
}
