/*
 * Generic callback reporting success with a byte body or failure with an exception, each with
 * caller data.
 */
package com.norvitix.snap.network;

public interface IResponseHandler<T> {
    void onSuccess(final int statusCode, final int id, final byte[] response, final T additionalData);

    void onFailure(final int statusCode, final int id, final Exception e, final T additionalData);
}
