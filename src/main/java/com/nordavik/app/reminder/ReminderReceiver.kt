/*
 * Receives the reminder broadcast that ReminderScheduler registers. It reads the title, text and
 * schedule id extras, using built-in fallbacks when they are missing, and posts a notification
 * through NotificationHelper.
 */
package com.nordavik.app.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "日程提醒"
        val text = intent.getStringExtra(EXTRA_TEXT) ?: "您有一条日程即将开始"
        // A missing id becomes 0, which gives notification id 1000. An id of 25003 gives 1000 +
        // 5003 = 6003.
        val id = intent.getIntExtra(EXTRA_ID, 0)
        // Map the schedule id into the reminder notification id range
        val nid = 1000 + (id % 20000)
        NotificationHelper.sendReminder(context, title, text, nid)
    }
    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_TEXT = "extra_text"
        const val EXTRA_ID = "extra_id"
    }
}
