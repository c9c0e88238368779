package com.nordavik.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A key/value row of the local user_prefs table. */
@Entity(tableName = "user_prefs")
data class UserPrefEntity(
    @PrimaryKey
    val key: String,
    val value: String
)
