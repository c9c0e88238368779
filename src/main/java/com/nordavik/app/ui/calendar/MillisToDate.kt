package com.nordavik.app.ui.calendar

import java.time.Instant
import java.time.ZoneOffset

/** A date picker's selection (UTC midnight in milliseconds) as "yyyy-MM-dd". */
internal fun millisToDate(ms: Long): String = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().toString()
