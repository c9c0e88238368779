/*
 * Room queries over day_items: they read a day's items, find rows with unsynced changes, write
 * rows and mark deletions. Most lookups filter on date plus uuid, while the table's primary key is
 * uuid alone. softDelete keeps the row but marks it deleted with dirty = 3.
 */
package com.nordavik.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DayItemDao {

    @Query("SELECT * FROM day_items WHERE date = :date AND (section = '' OR section IS NULL) ORDER BY position")
    suspend fun getDayItems(date: String): List<DayItemEntity>   // 不含 section

    @Query("SELECT * FROM day_items WHERE date = :date ORDER BY section, position")
    suspend fun getAllForDate(date: String): List<DayItemEntity>

    @Query("SELECT * FROM day_items WHERE date = :date AND uuid = :uuid")
    suspend fun getByUuid(date: String, uuid: String): DayItemEntity?

    @Query("""
        SELECT * FROM day_items 
        WHERE date = :date AND dirty = 1
        ORDER BY section, position
    """)
    /**
     * Matches dirty = 1 only, so rows marked by softDelete (dirty = 3) are not returned.
     */
    suspend fun getDirtyItems(date: String): List<DayItemEntity>

    @Query("""
    SELECT DISTINCT date FROM day_items
    WHERE date IS NOT NULL AND date != ''
      AND text IS NOT NULL AND text != ''
    ORDER BY date DESC
    """)
    /**
     * Lists dates that have at least one non-empty text, sorted descending as strings.
     */
    suspend fun getContentDates(): List<String>

    @Query("SELECT COUNT(DISTINCT date) FROM day_items WHERE text IS NOT NULL AND text != ''")
    suspend fun countContentDates(): Int

    // 查询某个月份有数据的日期
    @Query("SELECT DISTINCT date FROM day_items WHERE date LIKE :prefix || '%' ORDER BY date")
    suspend fun getDatesForMonth(prefix: String): List<String>

    /**
     * Soft-deleted rows are excluded, so a date whose only pending change is a deletion is not
     * listed.
     */
    @Query("SELECT DISTINCT date FROM day_items WHERE dirty = 1 AND deleted = 0")
    suspend fun getPendingSyncDates(): List<String>

    @Query("SELECT * FROM day_items WHERE date = :date AND dirty = 1")
    suspend fun getAnyPendingSync(date: String): List<DayItemEntity>

    /**
     * REPLACE keys on uuid alone, so an incoming row replaces any stored row with that uuid, even
     * one under another date.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<DayItemEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: DayItemEntity)

    @Query("DELETE FROM day_items WHERE date = :date AND uuid = :uuid")
    suspend fun deleteByUuid(date: String, uuid: String)

    @Query("DELETE FROM day_items WHERE date = :date")
    suspend fun deleteDay(date: String)

    @Query("""
        UPDATE day_items SET 
          text = :text, summary = :summary, detail = :detail,
          position = :position, source = :source, 
          rev = :rev, dirty = :dirty
        WHERE date = :date AND uuid = :uuid
    """)
    /**
     * Overwrites content, position, source, rev and dirty in place. Section, deleted and
     * lastSyncTime keep their stored values, and nothing is inserted when date and uuid match no
     * row.
     */
    suspend fun updateItem(
        date: String, uuid: String, text: String, summary: String,
        detail: String, position: Int, source: String, rev: Int, dirty: Int
    )

    @Query("UPDATE day_items SET deleted = 1, dirty = 3, rev = :rev WHERE date = :date AND uuid = :uuid")
    suspend fun softDelete(date: String, uuid: String, rev: Int)

    @Query("DELETE FROM day_items")
    suspend fun deleteAll()
}
