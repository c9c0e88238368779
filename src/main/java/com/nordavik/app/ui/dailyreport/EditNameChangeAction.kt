/*
 * One-argument callback that forwards each edited name string, with the held state, to
 * setEditName.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class EditNameChangeAction(private val editNameDelegate: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(newName: String) {
        setEditName(editNameDelegate, newName)
    }
}
