package com.nordavik.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * DaySnapshotEntity — 某一天数据的本地快照
 */
@Entity(tableName = "day_snapshots")
data class DaySnapshotEntity(
    @PrimaryKey
    val date: String,
    val json: String,           // 该日期完整 items 列表的 JSON
    val mtime: Double = 0.0,    // 最后修改时间
    val source: String = "",
    val cachedAt: Long = System.currentTimeMillis()  // 本地写入时间
)
