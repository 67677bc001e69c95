/*
 * Integer codes for request kinds, each bound to an enum constant through its code field; no kind
 * here uses code 4.
 */
package com.norvitix.mpsdk.reactmodule

const val GET_METHOD_CODE = 0
const val POST_METHOD_CODE = 1
const val PUT_METHOD_CODE = 2
const val DELETE_METHOD_CODE = 3
const val UPLOAD_METHOD_CODE = 5

enum class APIMethod(val code: Int) {
  APIMethodGet(GET_METHOD_CODE),
  APIMethodPost(POST_METHOD_CODE),
  APIMethodPut(PUT_METHOD_CODE),
  APIMethodDelete(DELETE_METHOD_CODE),
  APIMethodUpload(UPLOAD_METHOD_CODE),
}
