/*
 * Builds one bullet line from a work card: dot, time text, title.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

fun workCardLine(wc: WorkCardItem): CharSequence = "· ${wc.timeText} ${wc.title}"
