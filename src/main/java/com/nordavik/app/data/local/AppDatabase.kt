/*
 * Room database for day items, day snapshots and user prefs, opened once per process through
 * getInstance.
 */
package com.nordavik.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [DayItemEntity::class, DaySnapshotEntity::class, UserPrefEntity::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dayItemDao(): DayItemDao
    abstract fun daySnapshotDao(): DaySnapshotDao
    abstract fun userPrefDao(): UserPrefDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: @Volatile makes the published instance visible to every
            // thread, and the second null check inside synchronized stops two callers from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "work_calendar.db"
                )
                .fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it }
            }
        }
    }
}
