/*
 * Reads the image behind a content Uri, uploads it as a multipart "file" part through ApiClient,
 * and passes the resulting absolute URL to insertImage. onUploading is set true before anything
 * else and reset in finally, while onError is cleared first and then receives the server error,
 * the HTTP code or the exception message.
 */
package com.nordavik.app.ui.calendar

import android.content.Context
import android.net.Uri
import com.nordavik.app.data.api.ApiClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 上传富文本编辑框中选中的图片，成功后通过 insertImage 插入图片地址。
 */
internal suspend fun uploadImage(context: Context, uri: Uri, insertImage: (String, String) -> Unit, onUploading: (Boolean) -> Unit, onError: (String?) -> Unit) {
    onUploading(true)
    onError(null)
    try {
        val resolver = context.contentResolver
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
        val mime = resolver.getType(uri) ?: "image/jpeg"
        val ext = when {
            // For example, "image/png" yields img.png, and any type that matches none of these
            // becomes jpg.
            mime.contains("png") -> "png"
            mime.contains("gif") -> "gif"
            mime.contains("webp") -> "webp"
            else -> "jpg"
        }
        // A missing stream or an empty read stops here, and finally still clears the uploading
        // flag.
        if (bytes == null || bytes.isEmpty()) { onError("读取图片失败"); return }
        val body = bytes.toRequestBody("image/*".toMediaType())
        val part = MultipartBody.Part.createFormData("file", "img.$ext", body)
        val resp = ApiClient.api.uploadImage(part)
        val data = resp.body()
        if (resp.isSuccessful && data?.url != null) {
            val baseUrl = "https://app.example".trimEnd('/')
            // 相对路径需拼接站点地址
            val full = if (data.url!!.startsWith("http")) data.url!! else baseUrl + data.url
            insertImage(full, "图片")
        } else onError(data?.error ?: "上传失败(${resp.code()})")
    } catch (e: Exception) { onError(e.message ?: "上传异常") }
    finally { onUploading(false) }
}
