/*
 * Lists the origins a work item can have, each keyed by a string, and fromKey maps any unmatched
 * key to UNKNOWN.
 */
package com.nordavik.app.ui.theme

enum class WorkSource(val key: String) {
    MANUAL("manual"), AI("ai"), CALDAV("caldav"), PLUGIN("openclaw_plugin"),
    EMAIL_AUTO("email_auto"),
    ARCHIVED_TODO("archived_todo"), ARCHIVED_SCHEDULE("archived_schedule"), UNKNOWN("");
    companion object {
        fun fromKey(key: String) = entries.find { it.key == key } ?: UNKNOWN
    }
}
