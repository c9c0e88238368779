/*
 * Marks whether a message comes from the user or the assistant.
 */
package com.nordavik.app.ui.nextgen

enum class Role { USER, ASSISTANT }
