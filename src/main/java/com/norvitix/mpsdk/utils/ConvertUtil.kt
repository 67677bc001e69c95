/*
 * Converts nested maps and ArrayLists into org.json JSONObject and JSONArray trees. The two
 * converters call each other for nested maps and lists. Strings, numbers and booleans are put
 * directly, and any other value, including null, becomes a JSON null. Failures surface as Error
 * rather than JSONException.
 */
package com.norvitix.mpsdk.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.floor

class ConvertUtil {
  companion object {
    fun <T> convertArrayToJsonArray(arr: ArrayList<T>?): JSONArray {
      val jsonArray = JSONArray()

      // A null list throws here instead of giving an empty array.
      for (item in arr!!) {
        when (item) {
          is Map<*, *> -> jsonArray.put(convertMapToJsonObject(item))
          is ArrayList<*> -> jsonArray.put(convertArrayToJsonArray(item))
          is String -> jsonArray.put(item)
          is Number -> {
            // React Native number type is double
            // check if value can convert to long type
            val doubleNumber = item.toDouble()
            // Whole finite doubles are stored as longs, so 3.0 becomes 3 while 2.5 stays a double;
            // the isInfinite check keeps infinity off this path, since floor(infinity) equals
            // infinity.
            if (doubleNumber == floor(doubleNumber) && !doubleNumber.isInfinite()) {
              // object is original whole number
              jsonArray.put(doubleNumber.toLong());
            } else {
              // object is decimal or infinite number
              try {
                // put rejects NaN and infinite doubles with JSONException.
                jsonArray.put(doubleNumber)
              } catch (e: JSONException) {
                throw Error("Unable to put value ${arr[arr.indexOf(item)]} in JSONArray")
              }
            }
          }
          is Boolean -> jsonArray.put(item)
          else -> jsonArray.put(null)
        }
      }
      return jsonArray
    }

    @Suppress("UNCHECKED_CAST")
    fun convertMapToJsonObject(map: Map<*, *>?): JSONObject {
      val jsonObject = JSONObject()

      for (key in map!!.keys) {
        try {
          // Unlike the array path, numbers here are put unchanged, so a whole double such as 3.0
          // is not narrowed to a long.
          when (val instance = map[key]) {
            // when statement use <is> check to save unsafe cast operation
            is Map<*, *> -> jsonObject.put(key.toString(), convertMapToJsonObject(instance))
            is ArrayList<*> -> jsonObject.put(key.toString(), convertArrayToJsonArray(instance))
            is String -> jsonObject.put(key.toString(), instance)
            is Number -> jsonObject.put(key.toString(), instance)
            is Boolean -> jsonObject.put(key.toString(), instance)
            else -> jsonObject.put(key.toString(), JSONObject.NULL)
          }
        } catch (e: JSONException) {
          throw Error("Error setting key: $key in JSONObject", e)
        }
      }
      return jsonObject
    }
  }
}
