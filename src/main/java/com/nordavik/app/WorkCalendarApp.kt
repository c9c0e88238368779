/*
 * Publishes the application context through a volatile static field set in onCreate; it reads null
 * before then.
 */
package com.nordavik.app

import android.app.Application
import android.content.Context

class WorkCalendarApp : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        @Volatile
        var appContext: Context? = null
            private set
    }
}
