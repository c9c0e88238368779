/*
 * Schedules and cancels exact wake-up alarms that fire ReminderReceiver a chosen number of minutes
 * before a schedule starts. schedule parses the date and time, skips invalid or past cases and
 * registers the alarm. cancel rebuilds a matching PendingIntent to remove that alarm. Both go
 * through pendingIntent, which puts the schedule id into the request code and the action, so the
 * two calls target the same alarm.
 */
package com.nordavik.app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/** 日程精确提醒调度器 — 用 AlarmManager 在精确时间触发通知 */
object ReminderScheduler {

    /** 安排一个日程的提醒 */
    fun schedule(context: Context, scheduleId: Int, date: String?, startTime: String?, reminderMin: Int, title: String, text: String) {
        if (scheduleId <= 0) return
        if (date == null || startTime == null || startTime.isBlank() || reminderMin <= 0) return
        try {
            // The date and time must be ISO-8601 text. A start of 09:30 with reminderMin 15 fires
            // at 09:15 local time. Parse failures fall into the catch, so nothing is scheduled.
            val triggerTime = LocalDate.parse(date)
                .atTime(LocalTime.parse(startTime))
                .minusMinutes(reminderMin.toLong())
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
            // A trigger time that has already passed is dropped rather than fired at once.
            if (triggerTime <= System.currentTimeMillis()) return

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent(context, scheduleId, date, startTime, reminderMin, title, text)
            )
        } catch (_: Exception) {}
    }

    /** 取消一个日程的提醒 */
    fun cancel(context: Context, scheduleId: Int) {
        if (scheduleId <= 0) return
        try {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Extras take no part in PendingIntent matching, so blank values are enough here.
            am.cancel(pendingIntent(context, scheduleId, "", "", 0, "", ""))
        } catch (_: Exception) {}
    }

    private fun pendingIntent(context: Context, scheduleId: Int, date: String?, startTime: String?, reminderMin: Int, title: String, text: String): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            putExtra(ReminderReceiver.EXTRA_TITLE, title)
            putExtra(ReminderReceiver.EXTRA_TEXT, text)
            putExtra(ReminderReceiver.EXTRA_ID, scheduleId)
            action = "com.nordavik.app.REMINDER_$scheduleId"
        }
        // FLAG_UPDATE_CURRENT makes rescheduling the same id replace the extras of the existing
        // intent.
        return PendingIntent.getBroadcast(
            context,
            scheduleId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
