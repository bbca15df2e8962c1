package com.lannovo.download

import android.content.Context
import app.download.DownloadManager
import app.download.DownloadTask
import com.rensavex.psimage.App
import java.io.File

/**
 * Finds the matting model files (a .bin and a .param per model) in the app's model folder.
 * getModelFile(true) is the human model, getModelFile(false) the general one; null while
 * either file of that model is missing.
 */
class DownloadHelper {

    class ModelFile(val localBin: String, val localParam: String)

    fun getModelFile(human: Boolean): ModelFile? {
        val name = if (human) "matting_human" else "matting"
        val dir = File(App.getContext().filesDir, "model")
        val bin = File(dir, "$name.bin")
        val param = File(dir, "$name.param")
        return if (bin.isFile && param.isFile) ModelFile(bin.absolutePath, param.absolutePath) else null
    }

    /** Callbacks of download: progress is a 0..1 fraction over both files of the model. */
    interface DownloadListener {
        fun onStart()
        fun onProgress(progress: Float)
        fun onError()
        fun onComplete(modelPath: String?, licensePath: String?)
    }

    private var showProgress = true

    /** false: onProgress is not reported, only onStart and the end. */
    fun setShowProgress(show: Boolean) {
        showProgress = show
    }

    /**
     * Downloads the general matting model (the .bin, then the .param) from the server's model/
     * folder into the folder getModelFile reads; onComplete gets their local paths.
     */
    fun download(context: Context?, listener: DownloadListener) {
        getModelFile(false)?.let {
            listener.onComplete(it.localBin, it.localParam)
            return
        }
        val dir = File(App.getContext().filesDir, "model").apply { mkdirs() }
        val base = App.getContext().serverUrl.trimEnd('/') + "/model/"
        val names = listOf("matting.bin", "matting.param")
        listener.onStart()
        fun fetch(index: Int) {
            if (index == names.size) {
                val file = getModelFile(false)
                if (file == null) listener.onError() else listener.onComplete(file.localBin, file.localParam)
                return
            }
            val name = names[index]
            DownloadManager.createTask(name, base + name, File(dir, name).absolutePath,
                object : DownloadTask.DownloadListener {
                    override fun onSuccess(key: String, filePath: String) = fetch(index + 1)
                    override fun onFailure(key: String, msg: String) = listener.onError()
                    override fun onProgress(key: String, progress: Float) {
                        if (showProgress) listener.onProgress((index + progress / 100f) / names.size)
                    }
                }).start()
        }
        fetch(0)
    }
}
