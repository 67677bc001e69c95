/*
 * Generic callback pair: onSuccess gets the typed response, and onFailure gets an error model that
 * may be null.
 */
package com.norvitix.mpsdk.callback

import com.norvitix.mpsdk.models.SimpleErrorModel

interface IResponseHandler <SuccessResponseClass>{
    public fun onSuccess(response: SuccessResponseClass)
    public fun onFailure(error: SimpleErrorModel?)
}
