package com.nordavik.app.data.model

/**
 * 更新信息
 */
data class UpdateInfoResponse(
    val ok: Boolean? = null,
    val latest_version: String? = null,
    val version_code: Int? = null,
    val apk_url: String? = null,
    val apk_name: String? = null,
    val file_size: Long? = null,
    val md5: String? = null,
    val release_notes: String? = null,
    val force_update: Boolean? = null,
    // 差分更新字段
    val diff_available: Boolean? = null,
    val diff_url: String? = null,
    val diff_size: Long? = null,
    val diff_md5: String? = null,
    val from_version: String? = null
)
