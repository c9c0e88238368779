/*
 * Renders the voice input bar: a status dot, a status line and a single button, all chosen by
 * isRecording. While recording, a halo sized by pulse surrounds the dot, the text shows the
 * elapsed seconds, and the button stops the recording through a StopRecordingAction that also gets
 * the viewModel. When idle, the button starts a recording through a StartRecordingAction that also
 * gets the context and the seconds counter. Both actions receive the same recorder, path,
 * preparing and recording states, so changes they make show up here on the next recomposition.
 */
package com.nordavik.app.ui.ai

import android.content.Context
import android.media.MediaRecorder
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.viewmodel.CalendarViewModel

@Composable
internal fun VoiceInputBarContent(
    isRecording: MutableState<Boolean>,
    pulse: State<Float>,
    recordSeconds: MutableState<Int>,
    viewModel: CalendarViewModel,
    onToast: (String) -> Unit,
    preparingVoice: MutableState<Boolean>,
    recorder: MutableState<MediaRecorder?>,
    recordPath: MutableState<String>,
    ctx: Context
) {
    // With recordSeconds at 7 while recording, the text ends in "7s". When not recording, a fixed
    // prompt is shown.
    val voiceStatusText = when {
        isRecording.value -> "正在录音… ${recordSeconds.value}s"
        else -> "点击开始说话，识别后待你确认写入"
    }
    val voiceStatusColor = if (isRecording.value) {
        MaterialTheme.colorScheme.error
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The dot uses the error color while recording, matching the status text, and the primary
    // color when idle.
    val voiceDotColor = if (isRecording.value) {
        MaterialTheme.colorScheme.error
    } else {
        MaterialTheme.colorScheme.primary
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 20dp box keeps the row layout steady while the halo inside it changes size.
        Box(modifier = Modifier.size(20.dp), contentAlignment = Alignment.Center) {
            if (isRecording.value) {
                // Halo diameter is 20dp * (0.6 + pulse * 0.5). A pulse of 0 gives 12dp and 0.8
                // gives 20dp. At 1 the computed 22dp is held to the 20dp parent by size
                // constraints.
                Box(
                    modifier = Modifier
                        .size(20.dp * (0.6f + pulse.value * 0.5f))
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.error.copy(alpha = 0.25f))
                )
            }
            // The dot shrinks from 16dp to 10dp while recording, so the translucent halo stays
            // visible around it.
            Box(
                modifier = Modifier
                    .size(if (isRecording.value) 10.dp else 16.dp)
                    .clip(CircleShape)
                    .background(voiceDotColor)
            )
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the text take all the width left over, which pushes the button to the
        // end of the row.
        Text(
            text = voiceStatusText,
            modifier = Modifier.weight(1f),
            color = voiceStatusColor,
            fontSize = 12.sp
        )
        Spacer(Modifier.width(8.dp))
        if (isRecording.value) {
            // A new StopRecordingAction is built on each recomposition while recording. It holds
            // the shared states, not copies of their values.
            Button(
                onClick = StopRecordingAction(
                    viewModel = viewModel,
                    onToast = onToast,
                    preparingVoiceState = preparingVoice,
                    recorderState = recorder,
                    isRecordingState = isRecording,
                    recordPathState = recordPath
                ),
                modifier = Modifier
                    .height(34.dp)
                    .clip(RoundedCornerShape(17.dp)),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                contentPadding = PaddingValues(horizontal = 14.dp)
            ) {
                Text("停止并识别")
            }
        } else {
            // A new StartRecordingAction is built on each idle recomposition. It gets the context
            // and the seconds counter, which the stop action does not receive.
            Button(
                onClick = StartRecordingAction(
                    onToast = onToast,
                    preparingVoiceState = preparingVoice,
                    context = ctx,
                    recorderState = recorder,
                    recordPathState = recordPath,
                    isRecordingState = isRecording,
                    recordSecondsState = recordSeconds
                ),
                modifier = Modifier
                    .height(34.dp)
                    .clip(RoundedCornerShape(17.dp)),
                contentPadding = PaddingValues(horizontal = 14.dp)
            ) {
                Text("开始说话")
            }
        }
    }
}
