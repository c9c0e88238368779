/*
 * Handles a tap on a quick action in the Mine tab: each tap first plays a long-press haptic, then
 * branches on the enum value. Scanning goes through a camera-permission launcher, and the pomodoro
 * action starts a focus session. Four actions open screens by setting their shared Boolean states
 * to true, and image recognition defers to the caller's picker callback. Any other action only
 * shows a short toast naming it.
 */
package com.nordavik.app.ui.nextgen

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.core.content.ContextCompat
import com.nordavik.app.startPomodoroFocus

/**
 * Holds only references passed in by the caller; the Boolean states are owned elsewhere and are
 * never set back to false here.
 */
internal class MineQuickActionHandler(
    private val haptic: androidx.compose.ui.hapticfeedback.HapticFeedback,
    private val context: android.content.Context,
    private val scanCamLauncher: androidx.activity.result.ActivityResultLauncher<String>,
    private val onPickImage: () -> Unit,
    private val showSpace: androidx.compose.runtime.MutableState<Boolean>,
    private val showReport: androidx.compose.runtime.MutableState<Boolean>,
    private val showSettings: androidx.compose.runtime.MutableState<Boolean>,
    private val showAbout: androidx.compose.runtime.MutableState<Boolean>
) :
    Function1<com.nordavik.app.ui.nextgen.MineQuickAction, Unit> {
    override fun invoke(action: MineQuickAction) {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            when (action) {
                                MineQuickAction.SCAN -> {
                                    // Both outcomes of this permission check pass the same camera
                                    // permission string to the launcher, so scanning always starts
                                    // with that launcher.
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                                        PackageManager.PERMISSION_GRANTED) {
                                        // The grant callback starts the scanner for a result, so the ticket reaches the confirm call.
                                        scanCamLauncher.launch(Manifest.permission.CAMERA)
                                    } else {
                                        scanCamLauncher.launch(Manifest.permission.CAMERA)
                                    }
                                }
                                MineQuickAction.POMODORO -> {
                                    // As the classic shell does: the service starts the focus session, then its screen opens.
                                    startPomodoroFocus(context, 25, 5, "")
                                }
                                MineQuickAction.SPACE -> showSpace.value = true
                                MineQuickAction.DAILY_REPORT -> showReport.value = true
                                MineQuickAction.SETTINGS -> showSettings.value = true
                                MineQuickAction.ABOUT -> showAbout.value = true
                                MineQuickAction.IMAGE_RECOGNIZE -> onPickImage()
                                else -> {
                                    // Fallback for each action without its own branch; the text
                                    // embeds the enum constant's name, so any newly added action
                                    // lands here until it gets a branch.
                                    Toast.makeText(
                                        context,
                                        "「${action.name}」需接入真实后端数据（预研阶段暂未接入）",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
    }
}
