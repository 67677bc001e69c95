/*
 * Settles React Native promises with one result shape: a map with an integer "status" and a "data"
 * entry holding a map, an array or a string. Success helpers resolve with that map and default the
 * status to 200. Error helpers reject with the same shape, using the status as the error code.
 */
package com.norvitix.mpsdk.reactmodule

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

fun Promise.resolveSuccess(status: Int = 200,
                           data: WritableMap = Arguments.createMap()) {
  val result = Arguments.createMap()
  result.putInt("status", status)
  result.putMap("data", data)
  this.resolve(result)
}

fun Promise.resolveSuccess(status: Int = 200,
                           data: WritableArray = Arguments.createArray()) {
  val result = Arguments.createMap()
  result.putInt("status", status)
  result.putArray("data", data)
  this.resolve(result)
}

fun Promise.resolveSuccess(status: Int = 200,
                           data: String) {
  val result = Arguments.createMap()
  result.putInt("status", status)
  result.putString("data", data)
  this.resolve(result)
}

fun Promise.resolveError(status: Int,
                         error: String) {
  val errorMap = Arguments.createMap()
  errorMap.putInt("status", status)
  errorMap.putString("data", error)
  // The status becomes the rejection code string, so 408 gives code "408", and the status map is
  // attached as the rejection's user info.
  this.reject(status.toString(), errorMap)
}

fun Promise.resolveError(status: Int,
                         errorData: WritableMap = Arguments.createMap()) {
  val errorMap = Arguments.createMap()
  errorMap.putInt("status", status)
  errorMap.putMap("data", errorData)
  // The data entry defaults to an empty map when no error data is given.
  this.reject(status.toString(), errorMap)
}
