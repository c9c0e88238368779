/*
 * Fixed set of node categories, each carrying its display label.
 */
package com.nordavik.app.ui.nextgen.timeline

/** 节点类别：决定时间轴圆点颜色。 */
enum class Category(val label: String) {
    WORK("公司"), PERSONAL("个人"), TODO("待办"), SCHEDULE("日程")
}
