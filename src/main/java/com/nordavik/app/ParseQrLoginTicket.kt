package com.nordavik.app

import android.net.Uri

/** The ticket of a web/desktop login QR code (workcalendar://qrlogin?ticket=…), or null for any other text. */
internal fun parseQrLoginTicket(text: String): String? {
    val v = text.trim()
    // Other text, or a missing or blank ticket, gives null.
    if (!v.startsWith("workcalendar://qrlogin")) return null
    return try {
        val uri = Uri.parse(v)
        uri.getQueryParameter("ticket")?.takeIf { it.isNotBlank() }
    } catch (_: Exception) { null }
}
