package com.nordavik.app.ui.nextgen

/**
 * Only two roles exist: USER and ASSISTANT.
 */
internal enum class Role { USER, ASSISTANT }
