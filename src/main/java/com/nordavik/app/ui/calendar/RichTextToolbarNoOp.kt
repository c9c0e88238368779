package com.nordavik.app.ui.calendar

/**
 * 工具栏中不执行任何操作的默认点击回调。
 */
internal object RichTextToolbarNoOp : () -> Unit { override fun invoke() {} }
