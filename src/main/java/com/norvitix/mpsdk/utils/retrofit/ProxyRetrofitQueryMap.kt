package com.norvitix.mpsdk.utils.retrofit

/**
 * A request's parameters as a Retrofit @QueryMap: Retrofit rejects null values, so entries without
 * a value are left out.
 */
class ProxyRetrofitQueryMap(params: Map<String, Any?>) : HashMap<String, Any>() {
    init {
        for ((key, value) in params) {
            if (value != null) put(key, value)
        }
    }
}
