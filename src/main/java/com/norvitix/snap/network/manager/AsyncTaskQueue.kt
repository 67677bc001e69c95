/*
 * Runs background requests one at a time, in the order they were enqueued, each on an IO
 * coroutine, and delivers each result to its callback on the main thread. requestList holds the
 * running request at index 0, with the waiting ones behind it. isLock marks that a coroutine is
 * active. enqueue and the finally block change both only under this object's monitor. When a
 * request ends, its entry is dropped and the waiting ones are enqueued again, which starts the
 * next one.
 */
package com.norvitix.snap.network.manager

import com.norvitix.snap.network.models.OAuthModel
import com.sotwtm.util.Log
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object AsyncTaskQueue {
    internal val requestList = ArrayList<MyRequest>()
    internal var isLock = false
    private val loginScope = CoroutineScope(Dispatchers.IO) + CoroutineName("loginScope")


    private const val POST_TIMEOUT: Long = 30000

    internal class MyRequest(
        val doInBackground: () -> OAuthModel,
        val postExec: (OAuthModel?) -> Unit
    )

    fun enqueue(
        doInBackground: () -> OAuthModel,
        postExec: (OAuthModel?) -> Unit
    ) {
        synchronized(this) {
            requestList.add(MyRequest(doInBackground, postExec))
            // Only a caller that finds the queue idle starts a coroutine; later callers just leave
            // their request in the list.
            if (!isLock) {
                isLock = true

                loginScope.launch {
                    // Launch coroutine
                    try {
                    // resp is null when the timeout fires, so postExec must accept null.
                    val resp = withTimeoutOrNull(POST_TIMEOUT) {
                        doInBackground()
                    }

                    Log.d("loginCallback -> " + resp?.accessToken)

                    withContext(Dispatchers.Main) {
                        postExec(resp)
                    }
                    } catch (e: Exception) {
                        // A request whose work throws gets no postExec call; the error is only
                        // logged, and the finally block still moves the queue on.
                        Log.d("loginCallback failed -> " + e)
                    } finally {
                    // This locks the same object as enqueue; a bare this here would refer to the
                    // coroutine scope.
                    synchronized(this@AsyncTaskQueue) {
                        try {
                            requestList.removeAt(0)
                            if (!requestList.isEmpty()) {
                                // Re-queue the pending requests in order so the first one is started
                                isLock = false
                                val pending = ArrayList(requestList)
                                requestList.clear()
                                for (request in pending) {
                                    // The monitor is reentrant, so this nested call does not
                                    // deadlock. The first call finds isLock false and launches;
                                    // the rest only append. For example, with B and C waiting, B
                                    // starts and C waits behind it.
                                    enqueue(
                                        request.doInBackground,
                                        request.postExec
                                    )
                                }
                            } else {
                                isLock = false
                            }
                        } catch (e: java.lang.Exception) {
                            // Clearing the lock lets a later enqueue start a coroutine again.
                            isLock = false

                        }
                    }
                    }
                }
            }
        }
    }

}
