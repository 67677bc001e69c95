/*
 * Declares Retrofit calls that turn a QR payload, a shortened-URL path or an SEO path into a
 * DeepLinkModel. Each returns the raw Response, so callers check the status before reading the
 * body.
 */
package com.norvitix.snap.network.services

import com.norvitix.snap.network.models.DeepLinkModel
import com.norvitix.snap.network.models.QRCodeRequestModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface DecodeService {

    @POST("api/v3/qr/decode")
    suspend fun qrDecode(
        @Body requestModel: QRCodeRequestModel
    ) : Response<DeepLinkModel>

    @GET("api/v3/shortenurl/decode{shortenUriPath}")
    suspend fun shortenUriDecode(
        @Path(value="shortenUriPath") shortenUriPath: String
    ) : Response<DeepLinkModel>

    @GET("api/v3/seo/decode{seoPath}")
    suspend fun seoDecode(
        @Path(value="seoPath") seoPath: String
    ) : Response<DeepLinkModel>
}
