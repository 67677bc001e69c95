/*
 * Downloads a PDF from a URL on an IO thread, writes its bytes to a fixed file in the app cache,
 * and publishes either the file's absolute path or a failure flag through LiveData. The coroutines
 * run in a scope tied to a SupervisorJob, which is cancelled when the ViewModel is cleared.
 */
package com.norvitix.snap.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.norvitix.snap.network.services.module.DownloadPDFService
import com.norvitix.snap.network.services.module.RetrofitModule
import com.sotwtm.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class PreViewPdfViewModel(application: Application) : AndroidViewModel(application) {

    private val job = SupervisorJob()
    /**
     * Coroutines start on the main dispatcher, and the SupervisorJob keeps one failed child from
     * cancelling the others.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
    private val fileName = "cvTemp.pdf"
    /**
     * Starts as an empty string and is only ever set to a non-empty path.
     */
    val path = MutableLiveData("")
    val loadFailed = MutableLiveData(false)

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    fun downloadPdf(context: Context, url: String) {
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val service = RetrofitModule<DownloadPDFService>().createApiService(
                        context,
                        DownloadPDFService::class.java,
                        true
                    )
                    service?.let {
                        val body = it.getCorpJobPhoto(url)
                        // When either the service or the body is null, neither path nor loadFailed
                        // changes.
                        body?.let {
                            val bytes = body.bytes()
                            // Saved in the app's cache folder, replacing the previous download.
                            val filePath = saveToCache(context, fileName, bytes)
                            // A null or empty path counts as a failure, so observers never
                            // receive an empty path.
                            if (filePath.isNullOrEmpty()) {
                                // postValue is used because this runs on an IO thread, where
                                // setValue would throw.
                                loadFailed.postValue(true)
                            } else {
                                path.postValue(filePath)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // This catches failures from creating the service, making the request and
                    // reading the body.
                    Log.e("PreViewPdfViewModel:", e)
                    loadFailed.postValue(true)
                }
            }
        }
    }

    /**
     * The saved file's path, or null when it can't be written.
     */
    private fun saveToCache(context: Context, name: String, bytes: ByteArray): String? {
        return try {
            val file = File(context.cacheDir, name)
            // writeBytes truncates any existing file of the same name before writing.
            file.writeBytes(bytes)
            file.absolutePath
        } catch (e: Exception) {
            Log.e("Error on save $name", e)
            null
        }
    }
}
