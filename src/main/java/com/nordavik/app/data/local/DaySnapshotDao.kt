/*
 * Room access to day_snapshots, one row per date holding that day's items as JSON, read by date,
 * by month prefix or in full.
 */
package com.nordavik.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DaySnapshotDao {

    /**
     * Returns null when no snapshot exists for the date.
     */
    @Query("SELECT * FROM day_snapshots WHERE date = :date")
    suspend fun get(date: String): DaySnapshotEntity?

    @Query("SELECT * FROM day_snapshots WHERE date LIKE :prefix || '%'")
    suspend fun getForMonth(prefix: String): List<DaySnapshotEntity>

    @Query("SELECT * FROM day_snapshots ORDER BY date DESC")
    suspend fun getAll(): List<DaySnapshotEntity>

    @Query("SELECT COUNT(*) FROM day_snapshots")
    suspend fun count(): Int

    /**
     * REPLACE on the date primary key overwrites the whole previous snapshot for that day.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(snapshot: DaySnapshotEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(snapshots: List<DaySnapshotEntity>)

    @Query("DELETE FROM day_snapshots WHERE date = :date")
    suspend fun delete(date: String)

    @Query("DELETE FROM day_snapshots")
    suspend fun deleteAll()
}
