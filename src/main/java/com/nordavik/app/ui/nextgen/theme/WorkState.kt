/*
 * Maps stored status keys to work states. fromKey matches exact enum names case-sensitively, so
 * null or "done" yields ACTIVE.
 */
package com.nordavik.app.ui.nextgen.theme

/** 工作状态，未知 key 时回落到 ACTIVE */
enum class WorkState(val label: String) {
    ACTIVE("进行中"),
    DONE("已完成"),
    TODO("待办"),
    ARCHIVED("已归档");

    companion object {
        fun fromKey(k: String?): WorkState = entries.firstOrNull { it.name == k } ?: ACTIVE
    }
}
