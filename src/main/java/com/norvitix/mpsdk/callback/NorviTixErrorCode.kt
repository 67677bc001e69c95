/*
 * Maps integer error codes to enum constants. Each constant registers itself in ErrorCodeMap as it
 * is created, and fromCode looks codes up there. Any unknown code returns Failed: for example, 404
 * gives Failed while 503 gives ServiceNotAvailable.
 */
package com.norvitix.mpsdk.callback

import java.util.concurrent.ConcurrentHashMap

enum class NorviTixErrorCode(val id:Int) {
        NetworkError(-4),
        Canceled(0),
        Failed(-2),
        UserBack(-3),
        ServiceNotAvailable(503),
        MemberRequired(2020)
        ;

        companion object {
                @JvmStatic
                fun fromCode(errorCode: Int): NorviTixErrorCode {
                        val result = ErrorCodeMap[errorCode]
                        if (result != null) {
                                return result
                        }

                        return NorviTixErrorCode.Failed
                }
        }

        init {
                ErrorCodeMap[id] = this
        }
}

/**
 * Filled only by NorviTixErrorCode's init block and read by fromCode.
 */
internal val ErrorCodeMap = ConcurrentHashMap<Int, NorviTixErrorCode>()
