/*
 * Room row for one work item of a day, carrying sync state: a revision, a dirty flag and a
 * soft-delete marker.
 */
package com.nordavik.app.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room Entity — 本地 SQLite 持久化
 */
@Entity(
    tableName = "day_items",
    indices = [Index("date"), Index("uuid"), Index("date", "uuid"), Index("date", "dirty", "deleted")]
)
/**
 * lastSyncTime defaults to the moment the object is built, and softDelete stores dirty = 3, beyond
 * the commented 0 and 1.
 */
data class DayItemEntity(
    @PrimaryKey
    val uuid: String,

    val date: String,

    val section: String,

    val position: Int,            // 排序用

    val text: String,             // 正文

    val summary: String,          // 摘要

    val detail: String = "",      // 详情

    val source: String = "",

    val rev: Int = 0,             // 版本号

    val dirty: Int = 0,           // 0=已同步, 1=本地有未同步的变更

    val deleted: Boolean = false, // 软删除标记

    val lastSyncTime: Long = System.currentTimeMillis()
)
