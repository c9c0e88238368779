/*
 * Supplies the app's SharedPreferences: an encrypted store keyed by an AES256-GCM master key when
 * it can be built, otherwise a plain private file under a different name.
 */
package com.nordavik.app.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

internal class SecurePrefsProvider(private val application: Application) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return try {
            val masterKey = MasterKey.Builder(application)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                application,
                "calendar_secure",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Any exception while building the key or the store ends here, so callers always get
            // preferences. Values written in one mode are not visible in the other.
            application.getSharedPreferences("calendar_secure_fallback", Context.MODE_PRIVATE)
        }
    }
}
