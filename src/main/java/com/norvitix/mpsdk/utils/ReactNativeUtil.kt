package com.norvitix.mpsdk.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

/**
 * Converts between React Native bridge containers and plain Kotlin maps and lists, recursing into
 * nested maps and arrays.
 */
class ReactNativeUtil {
    /**
     * This method will create a nested arrays and/or maps for a given [ReadableArray]
     * @param snapshot a [ReadableArray] specified for this class
     * @return Object of an arraylist
     */
    fun readableMapArrayToHashMapArray(snapshot: ReadableArray): ArrayList<Any?> {
        // The copy keeps the snapshot's positions, so getType(index) describes the element at the
        // same index here.
        val hashMapArray = snapshot.toArrayList()
        // Traverse through the ReadableMap ReadableArray to to see if nested objects are ReadableMap/ReadableArray
        for ((index, obj) in hashMapArray.withIndex()) {
            when (snapshot.getType(index)) {
                ReadableType.Null -> { }
                ReadableType.Boolean -> { }
                ReadableType.Number -> {
                    // If the number is a whole number, actually convert it to an int
                    // Otherwise leave it as a scalar
                    var convertedObj = obj
                    if (obj is Double) {
                        // Whole doubles within Int range become Int, e.g. 3.0 -> 3. Values like
                        // 2.5, NaN and 3e10 stay Double, because toInt clamps or zeroes them and
                        // the difference is not 0.0.
                        if (obj - obj.toInt() == 0.0) {
                            convertedObj = obj.toInt()
                        }
                    }
                    hashMapArray[index] = convertedObj
                }
                ReadableType.String -> { }
                // A missing nested map or array is stored as null. Otherwise the element is
                // replaced by its recursively converted form.
                ReadableType.Map -> hashMapArray[index] = snapshot.getMap(index)?.let { readableMapToHashMap(it) }
                ReadableType.Array -> hashMapArray[index] = snapshot.getArray(index)?.let { readableMapArrayToHashMapArray(it) }
                else -> throw IllegalArgumentException("Could not convert object with key: $index.")
            }
        }
        return hashMapArray
    }

    /**
     * This method will create a nested arrays and/or maps for a given [ReadableMap]
     * @param snapshot a ReadableMap specified for this class
     * @return a [HashMap] with String key and with _ Object_ value.
     */
    fun readableMapToHashMap(snapshot: ReadableMap?): HashMap<String, Any?> {
        // A null map yields an empty map rather than null.
        if (snapshot == null) {
            return hashMapOf<String, Any?>()
        }
        val originalDataMap = snapshot.toHashMap()
        // This is the same object as originalDataMap. Only values of existing keys are replaced,
        // so iterating its keys is not structurally disturbed.
        val mutableWorkingDataMap = originalDataMap
        // Traverse through the ReadableMap.toHashMap to to see if nested objects are ReadableMap/ReadableArray
        originalDataMap.keys.forEach { key ->
            when (snapshot.getType(key)) {
                ReadableType.Null -> { }
                ReadableType.Boolean -> { }
                ReadableType.Number -> {
                    val orgObj = originalDataMap[key]
                    // If the number is a whole number, actually convert it to an int. Otherwise leave it as a double
                    var convertedObj = orgObj
                    if (orgObj is Double) {
                        if (orgObj - orgObj.toInt() == 0.0) {
                            convertedObj = orgObj.toInt()
                        }
                    }
                    mutableWorkingDataMap[key] = convertedObj
                }
                ReadableType.String -> { }
                ReadableType.Map -> mutableWorkingDataMap[key] = snapshot.getMap(key)?.let { readableMapToHashMap(it) }
                ReadableType.Array -> mutableWorkingDataMap[key] = snapshot.getArray(key)?.let { readableMapArrayToHashMapArray(it) }
                else -> throw IllegalArgumentException("Could not convert object with key: $key.")
            }
        }
        return mutableWorkingDataMap
    }

    /**
     * This method will a [WritableMap] for a given [Map]
     * @param snapshot a Map specified for this class
     * @return a [WritableMap][ReadableMap] with String key and with _ Object_ value.
     */
    fun hashMapToWritableMap(snapshot: Any): WritableMap {
        val writeableDataMap = Arguments.createMap()
        // Any input other than a Map gives an empty WritableMap, and entries whose key is not a
        // String are dropped.
        if (snapshot is Map<*, *>) {
            snapshot.keys.forEach { mapKey ->
                if (mapKey is String) {
                    val value = snapshot[mapKey]
                    when (value) {
                        null -> writeableDataMap.putNull(mapKey)
                        is Boolean -> writeableDataMap.putBoolean(mapKey, value)
                        is Int -> writeableDataMap.putInt(mapKey, value)
                        is String -> writeableDataMap.putString(mapKey, value)
                        is Double -> writeableDataMap.putDouble(mapKey, value)
                        is ArrayList<*> -> writeableDataMap.putArray(mapKey, hashMapArrayToWritableMapArray(value))
                        is Map<*, *> -> writeableDataMap.putMap(mapKey, hashMapToWritableMap(value))
                        else -> writeableDataMap.putString(mapKey, "$value")
                    }
                }
            }
        }
        return writeableDataMap
    }

    /**
     * This is the array counterpart of hashMapToWritableMap. A non-ArrayList input gives an empty
     * array, and elements follow the same type rules.
     */
    fun hashMapArrayToWritableMapArray(snapshot: Any?): WritableArray {
        val writeableDataMap = Arguments.createArray()
        if (snapshot is ArrayList<*>) {
            snapshot.forEach { value ->
                when (value) {
                    null -> writeableDataMap.pushNull()
                    is Boolean -> writeableDataMap.pushBoolean(value)
                    is Int -> writeableDataMap.pushInt(value)
                    is String -> writeableDataMap.pushString(value)
                    is Double -> writeableDataMap.pushDouble(value)
                    is ArrayList<*> -> writeableDataMap.pushArray(hashMapArrayToWritableMapArray(value))
                    is Map<*, *> -> writeableDataMap.pushMap(hashMapToWritableMap(value))
                    else -> writeableDataMap.pushString("$value")
                }
            }
        }
        return writeableDataMap
    }

    companion object {
        private var instance: ReactNativeUtil? = null

        @JvmStatic
        fun getInstance(): ReactNativeUtil {
            // The lock is taken only while no instance exists, and the second check inside stops
            // two threads from each creating one.
            return instance ?: synchronized(ReactNativeUtil::class.java) {
                instance ?: ReactNativeUtil().also { instance = it }
            }
        }
    }
}
