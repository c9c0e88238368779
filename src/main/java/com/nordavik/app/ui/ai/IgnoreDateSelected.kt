package com.nordavik.app.ui.ai

import java.time.LocalDate

// No-op default for the date callback.
internal object IgnoreDateSelected : Function1<LocalDate, Unit> {
    /**
     * Ignores the date; as an object, every use shares one instance.
     */
    override fun invoke(date: LocalDate) { }
}
