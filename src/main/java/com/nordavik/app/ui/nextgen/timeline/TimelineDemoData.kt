/*
 * Supplies a fixed sample timeline of six work cards mixing done, active and to-do states across
 * all four categories; none is archived.
 */
package com.nordavik.app.ui.nextgen.timeline

import com.nordavik.app.ui.nextgen.theme.WorkState

// ===== 示例数据（含完成/正在/待办混合）=====

object TimelineDemoData {
    /**
     * Builds a new list on each call, ordered by timeText; fields not passed, such as uuid or
     * location, keep their empty-string defaults.
     */
    fun items(): List<WorkCardItem> = listOf(
        WorkCardItem("晨会 · 施工计划对齐", Category.WORK, WorkState.DONE,
            timeText = "08:30", snippet = "三方确认今日作业面，无新增冲突", duration = "0.5h"),
        WorkCardItem("信号系统联调联试 · B1线", Category.WORK, WorkState.ACTIVE,
            timeText = "09:00", snippet = "区间设备配线校验，关键前提条件已满足", duration = "2.5h"),
        WorkCardItem("午餐 · 工地食堂", Category.PERSONAL, WorkState.DONE,
            timeText = "12:00", snippet = "下午转场联调测试台", duration = "1h"),
        WorkCardItem("现场例会 · 监理交底", Category.SCHEDULE, WorkState.DONE,
            timeText = "13:30", snippet = "下周作业窗口确认，同步里程碑", duration = "1h"),
        WorkCardItem("提测联系单 · 信号专业", Category.TODO, WorkState.TODO,
            timeText = "15:00", snippet = "SVN 只读核对后提交，走流程审批"),
        WorkCardItem("带儿子复查眼睛", Category.PERSONAL, WorkState.TODO,
            timeText = "18:30", snippet = "下班后，医院已预约"),
    )
}
