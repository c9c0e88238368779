package com.nordavik.app.data.model

/**
 * ticket has no default, so every confirm request must carry one.
 */
data class QrLoginConfirmRequest(val ticket: String)
