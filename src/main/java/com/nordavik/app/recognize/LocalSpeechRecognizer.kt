/*
 * Runs offline speech recognition with a whisper model. The model is found on disk or in the app
 * assets, downloaded from the app's backend when missing, and loaded once into a shared
 * WhisperContext. recognizeOnce() loads the model, records through AudioRecorder until a time
 * limit or an interrupt from stopCurrent(), then transcribes the samples. whisperContext and
 * modelReady hold the loaded state until release() clears them. Most methods report failure as a
 * user-facing message string and success as null; recognizeOnce() returns a Result instead.
 */
package com.nordavik.app.recognize

import android.content.Context
import android.util.Log
import com.nordavik.app.data.api.ApiClient
import com.whispercpp.java.whisper.WhisperContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

object LocalSpeechRecognizer {

    private const val TAG = "LocalSpeechRec"
    private const val MODEL_FILE = "ggml-base.bin"
    /**
     * Files at or below this size count as missing or incomplete everywhere the downloaded model
     * is checked.
     */
    private const val MIN_MODEL_BYTES = 100_000_000L

    // Served by the app's backend, so it follows the one host setting.
    private val MODEL_URL get() =
        ApiClient.baseUrl.trimEnd('/') + "/models/$MODEL_FILE"

    /**
     * Volatile because stopCurrent() reads it from a different thread than the one recording.
     */
    @Volatile
    private var activeRecognizeThread: Thread? = null

    private var whisperContext: WhisperContext? = null
    private var modelReady = false

    private fun modelFile(context: Context): File =
        File(context.filesDir, "models/$MODEL_FILE")

    /**
     * Passes when the downloaded file is large enough or when the assets folder lists any .bin
     * file; an asset's size is not checked.
     */
    fun isModelFilePresent(context: Context): Boolean {
        val file = modelFile(context)
        if (file.exists() && file.length() > MIN_MODEL_BYTES) return true
        return try {
            val list = context.assets.list("models")
            list?.any { it.endsWith(".bin") } == true
        } catch (_: Exception) { false }
    }

    fun modelSizeMb(context: Context): Long {
        val file = modelFile(context)
        // Integer division truncates, so a 147.9 MB file reports 147; -1 means no file.
        return if (file.exists()) file.length() / 1024 / 1024 else -1
    }

    fun checkModelReady(context: Context): String? {
        if (modelReady) return null
        if (isModelFilePresent(context)) return null
        return "本地语音模型未下载(约148MB)。\n点击「下载模型」后首次自动从服务器获取, 之后离线可用。"
    }

    /**
     * Returns null on success, otherwise a message; progress receives fractions from 0 to 1.
     */
    fun downloadModel(
        context: Context,
        progress: ((Float) -> Unit)? = null
    ): String? {
        val target = modelFile(context)
        if (target.exists() && target.length() > MIN_MODEL_BYTES) {
            progress?.invoke(1f)
            return null
        }

        return try {
            target.parentFile?.mkdirs()
            // Writing to a separate .tmp file keeps a partial download from ever sitting at the
            // target path; leftovers from an earlier attempt are removed first.
            val tmp = File(target.parentFile, "$MODEL_FILE.tmp")
            tmp.delete()

            val conn = URL(MODEL_URL).openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            // Asking for no compression keeps contentLength equal to the bytes actually read,
            // which the progress fraction depends on.
            conn.setRequestProperty("Accept-Encoding", "identity")
            conn.connect()

            if (conn.responseCode != 200) {
                conn.disconnect()
                return "下载模型失败: HTTP ${conn.responseCode}。请检查网络后重试。"
            }

            val total = conn.contentLength
            var downloaded = 0L
            var lastReport = 0L
            val input = conn.inputStream
            input.use { FileOutputStream(tmp).use { out ->
                val buf = ByteArray(128 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n == -1) break
                    out.write(buf, 0, n)
                    downloaded += n
                    // Progress fires about every 2 MiB, and only when the server sent a length;
                    // with 150,000,000 total, the first report is 2,097,152 / 150,000,000 ≈ 0.014.
                    if (total > 0 && downloaded - lastReport >= 2 * 1024 * 1024) {
                        progress?.invoke((downloaded.toFloat() / total).coerceIn(0f, 1f))
                        lastReport = downloaded
                    }
                }
            } }
            conn.disconnect()

            // Size is the only completeness test, so a truncated stream below the threshold is
            // discarded.
            if (tmp.length() < MIN_MODEL_BYTES) {
                val tmpLength = tmp.length()
                tmp.delete()
                return "下载模型失败: 文件不完整(${tmpLength / 1024 / 1024}MB)。请重试。"
            }

            target.delete()
            // If renaming fails, the temp file is copied over the target and then removed.
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, true)
                tmp.delete()
            }
            progress?.invoke(1f)
            Log.i(TAG, "model downloaded: ${target.absolutePath} (${target.length() / 1024 / 1024}MB)")
            null
        } catch (e: Exception) {
            Log.e(TAG, "download model failed", e)
            "下载模型失败: ${e.message ?: "网络错误"}。请检查网络后重试。"
        }
    }

    /**
     * Loads at most once per ready cycle; any previous context is closed before a new one is
     * created.
     */
    fun loadModel(context: Context): String? {
        if (modelReady) return null

        return try {
            val modelFile = resolveModelFile(context)
            if (modelFile == null) {
                return "未找到本地语音模型文件，请先下载"
            }
            if (modelReady) return null
            whisperContext?.close()
            whisperContext = WhisperContext.createContextFromFile(modelFile.absolutePath)
            modelReady = true
            Log.i(TAG, "whisper model loaded: ${modelFile.absolutePath} (${modelFile.length() / 1024 / 1024}MB)")
            null
        } catch (e: Exception) {
            Log.e(TAG, "load model failed", e)
            // Leaving modelReady false lets the next call retry the load.
            modelReady = false
            "加载语音模型失败: ${e.message}"
        }
    }

    /**
     * Only makes sure a model file exists, downloading it if needed; the actual load happens later
     * in loadModel().
     */
    fun ensureReady(context: Context, progress: ((Float) -> Unit)? = null): String? {
        if (modelReady) return null
        if (!isModelFilePresent(context)) {
            val dlError = downloadModel(context, progress)
            if (dlError != null) return dlError
        }
        return null
    }

    /**
     * Preference order: the downloaded base model, then an English-only base file, then the first
     * .bin found in assets, which is copied to internal storage.
     */
    private fun resolveModelFile(context: Context): File? {
        val onDisk = modelFile(context)
        if (onDisk.exists() && onDisk.length() > MIN_MODEL_BYTES) return onDisk

        val enFile = File(context.filesDir, "models/ggml-base.en.bin")
        if (enFile.exists() && enFile.length() > MIN_MODEL_BYTES) return enFile

        return try {
            val assetFiles = context.assets.list("models")
            val binFile = assetFiles?.firstOrNull { it.endsWith(".bin") }
            if (binFile != null) {
                copyAssetToFile(context, binFile)
            } else null
        } catch (_: Exception) { null }
    }

    private fun copyAssetToFile(context: Context, assetName: String): File {
        val dest = File(context.filesDir, "models/$assetName")
        // An existing copy counts as done above 1,000,000 bytes, a lower bar than MIN_MODEL_BYTES.
        // The copy goes to a .tmp file that is renamed once complete, so a cut copy is never kept.
        if (dest.exists() && dest.length() > 1_000_000) return dest
        dest.parentFile?.mkdirs()
        val tmp = File(dest.parentFile, "$assetName.tmp")
        context.assets.open("models/$assetName").use { input ->
            FileOutputStream(tmp).use { output ->
                input.copyTo(output)
            }
        }
        tmp.renameTo(dest)
        return dest
    }

    /**
     * The wait sleeps in 250 ms steps, so the default 30,000 ms limit allows up to 120 steps
     * before recording stops.
     */
    fun recognizeOnce(context: Context, durationLimitMs: Long = 30_000): Result<String> {
        val error = loadModel(context)
        if (error != null) return Result.failure(IllegalStateException(error))

        val wc = whisperContext ?: return Result.failure(IllegalStateException("模型未加载"))

        if (!AudioRecorder.start()) {
            return Result.failure(IllegalStateException("无法启动麦克风录音，请检查录音权限"))
        }

        // Record until the time limit runs out or stopCurrent() interrupts this thread
        val thread = Thread.currentThread()
        activeRecognizeThread = thread
        var elapsed = 0L
        try {
            while (elapsed < durationLimitMs && !thread.isInterrupted) {
                Thread.sleep(250)
                elapsed += 250
            }
        } catch (_: InterruptedException) {
        } finally {
            // Clears the slot only if it still holds this thread, so a newer call's registration
            // is not wiped.
            if (activeRecognizeThread === thread) {
                activeRecognizeThread = null
            }
        }

        val audioData = AudioRecorder.stop()
        if (audioData.isEmpty()) {
            return Result.failure(IllegalStateException("未采集到声音, 请重试"))
        }

        // At 16,000 samples per second, 8000 samples is half a second of audio.
        if (audioData.size < 8000) {
            return Result.failure(IllegalStateException("录音过短"))
        }

        return try {
            val text = wc.transcribeData(audioData)
            if (text.isBlank()) {
                Result.failure(IllegalStateException("未能识别出内容, 请清晰重说"))
            } else {
                Result.success(text.trim())
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The interrupt only ends the wait early; whatever was recorded so far is still transcribed.
     */
    fun stopCurrent() {
        activeRecognizeThread?.interrupt()
    }

    /**
     * Frees the native context; the next loadModel() call builds a new one.
     */
    fun release() {
        whisperContext?.close()
        whisperContext = null
        modelReady = false
    }

    fun isModelReady(): Boolean = modelReady
}
