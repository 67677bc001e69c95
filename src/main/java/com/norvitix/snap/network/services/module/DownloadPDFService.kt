/*
 * GETs any URL given at call time and returns the raw, unparsed body.
 */
package com.norvitix.snap.network.services.module

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadPDFService {

    @GET
    suspend fun getCorpJobPhoto(
        @Url fileUrl: String
    ): ResponseBody
}
