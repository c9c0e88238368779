/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM on a background thread and hands it back as
 * normalized floats. start() opens an AudioRecord and launches a thread that reads samples and
 * appends them, little-endian, to an in-memory byte buffer. stop() clears the shared flag, waits
 * briefly for the thread, frees the recorder and decodes the buffer; cancel() does the same
 * teardown but discards the audio. The volatile flag and the buffer's lock are the only
 * coordination between the caller and the capture thread.
 */
package com.nordavik.app.recognize

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AudioRecorder {

    private const val TAG = "AudioRecorder"
    private const val SAMPLE_RATE = 16000
    private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
    private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT

    /**
     * The capture loop checks only this flag, so clearing it ends the loop after the read in
     * progress returns.
     */
    @Volatile
    private var isRecording = false
    private var audioRecord: AudioRecord? = null
    private var recordingThread: Thread? = null

    /**
     * Replaced with a fresh stream on every start, so samples from an earlier session never leak
     * into the next one.
     */
    @Volatile
    private var pcmBuffer = ByteArrayOutputStream()

    @SuppressLint("MissingPermission")
    fun start(): Boolean {
        if (isRecording) return true

        // A zero or negative result means the device rejects this rate, channel and encoding
        // combination.
        val minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        if (minBufSize <= 0) {
            Log.e(TAG, "getMinBufferSize failed: $minBufSize")
            return false
        }

        // Four times the minimum gives the hardware slack if the capture thread falls behind.
        val recorder = try {
            AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                CHANNEL,
                ENCODING,
                minBufSize * 4
            )
        } catch (e: Exception) {
            Log.e(TAG, "AudioRecord init failed", e)
            return false
        }

        if (recorder.state != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "AudioRecord not initialized, state=${recorder.state}")
            recorder.release()
            return false
        }

        audioRecord = recorder
        pcmBuffer = ByteArrayOutputStream()
        isRecording = true

        recorder.startRecording()
        recordingThread = Thread({
            // minBufSize counts bytes and each sample is two bytes, so 1280 bytes gives a
            // 640-sample read buffer.
            val buffer = ShortArray(minBufSize / 2)
            while (isRecording) {
                val read = recorder.read(buffer, 0, buffer.size)
                if (read > 0) {
                    // PCM is stored little-endian, the order stop() decodes it in
                    val outBuf = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN)
                    for (i in 0 until read) outBuf.putShort(buffer[i])
                    synchronized(pcmBuffer) {
                        pcmBuffer.write(outBuf.array())
                    }
                }
            }
        }, "whisper-audio-record").also { it.start() }

        return true
    }

    fun stop(): FloatArray {
        isRecording = false
        // Waits at most one second; teardown continues even if the thread has not finished.
        recordingThread?.join(1000)

        audioRecord?.apply {
            try { stop() } catch (_: Exception) {}
            release()
        }
        audioRecord = null
        recordingThread = null

        val bytes = synchronized(pcmBuffer) { pcmBuffer.toByteArray() }
        // Fewer than two bytes cannot hold a single sample.
        if (bytes.size < 2) return FloatArray(0)

        val shortCount = bytes.size / 2
        val floats = FloatArray(shortCount)
        val bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until shortCount) {
            // Dividing by 32768 maps -32768..32767 onto -1.0 up to about 0.99997.
            floats[i] = bb.short / 32768.0f
        }

        Log.d(TAG, "recorded $shortCount samples (${shortCount / SAMPLE_RATE.toDouble()}s), ${bytes.size} bytes")
        return floats
    }

    /**
     * Same teardown as stop(), but the buffered audio is left unread and replaced on the next
     * start().
     */
    @Throws(InterruptedException::class)
    fun cancel() {
        isRecording = false
        recordingThread?.join(1000)
        audioRecord?.apply {
            try { stop() } catch (_: Exception) {}
            release()
        }
        audioRecord = null
        recordingThread = null
    }

    fun isRecordingNow(): Boolean = isRecording
}
