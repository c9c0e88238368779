/*
 * Seven actions for an item: done, delete, two moves, retag, edit.
 */
package com.nordavik.app.ui.nextgen

enum class ItemAction { MARK_DONE, DELETE, MOVE_WORK, MOVE_PERSONAL, SET_TODO, SET_SCHEDULE, EDIT_DETAIL }
