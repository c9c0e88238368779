/*
 * Room key-value access to user_prefs: read one value, write with REPLACE, delete by key.
 */
package com.nordavik.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserPrefDao {
    /**
     * Returns null when the key has no row.
     */
    @Query("SELECT value FROM user_prefs WHERE key = :key")
    suspend fun getValue(key: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setValue(pref: UserPrefEntity)

    @Query("DELETE FROM user_prefs WHERE key = :key")
    suspend fun remove(key: String)
}
