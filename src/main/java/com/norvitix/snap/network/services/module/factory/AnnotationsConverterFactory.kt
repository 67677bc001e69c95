/*
 * Lets a Retrofit parameter marked @ToString be sent as the text of its toString(). Unmarked
 * parameters fall through to the default string conversion.
 */
package com.norvitix.snap.network.services.module.factory

import java.lang.reflect.Type

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

import retrofit2.Converter
import retrofit2.Retrofit

class AnnotationsConverterFactory : Converter.Factory() {

    override fun stringConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, String>? {

        // Any ToString mark among the parameter's annotations is enough. Runtime retention on the
        // annotation below makes it visible to this check.
        if (annotations.any { it is ToString }) {
            return Converter<Any, String> { it.toString() }
        }
        return super.stringConverter(type, annotations, retrofit)
    }

    @Target(AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ToString

}
