package com.norvitix.snap.network.services.module.factory

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class NullOnEmptyResponseConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {

        // A declared length of 0, or an unknown length (-1) with no bytes, gives null. Any other
        // body is parsed by the next converter after this factory.
        return Converter<ResponseBody, Any?> { body ->
            when {
                body.contentLength() == 0L || (body.contentLength() == -1L && body.source().exhausted()) -> null
                else -> retrofit.nextResponseBodyConverter<Any>(this, type, annotations).convert(body)
            }
        }

    }

}
