/*
 * Keeps login state in a private SharedPreferences file: JWT token, username, display name and
 * admin flag. Setting the token also passes it to ApiClient.
 */
package com.nordavik.app.data.local

import android.content.Context
import android.content.SharedPreferences
import com.nordavik.app.data.api.ApiClient

class TokenManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("work_calendar_prefs", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString("jwt_token", null)
        set(value) {
            // apply updates memory at once and writes to disk in the background; putting null
            // removes the key, so the getter then returns null.
            prefs.edit().putString("jwt_token", value).apply()
            ApiClient.setAuthToken(value)   // 同步到 ApiClient
        }

    var username: String?
        get() = prefs.getString("username", null)
        set(value) = prefs.edit().putString("username", value).apply()

    var displayName: String?
        get() = prefs.getString("display_name", null)
        set(value) = prefs.edit().putString("display_name", value).apply()

    var isAdmin: Boolean
        get() = prefs.getBoolean("is_admin", false)
        set(value) = prefs.edit().putBoolean("is_admin", value).apply()

    val isLoggedIn: Boolean get() = token != null

    /**
     * JvmName gives these JVM names that do not clash with the property getters getToken and
     * getUsername.
     */
    @JvmName("readToken")
    fun getToken(): String? = token

    @JvmName("readUsername")
    fun getUsername(): String? = username

    /**
     * Removes every key in this file, including the token, without going through the token setter.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        /**
         * Returns a new wrapper on each call; every wrapper reads the same preferences file.
         */
        fun getInstance(context: Context): TokenManager = TokenManager(context)
    }
}
