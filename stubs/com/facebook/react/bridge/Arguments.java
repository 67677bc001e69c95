/*
 * Turns Java maps, bundles, lists and arrays into WritableMap and WritableArray objects, recursing
 * through put and add for nested values, and turns a ReadableMap back into a Bundle.
 */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's Arguments, whose maps and arrays (WritableNativeMap/-Array) are held
 * in native memory of the React Native bridge, which can't run on a JVM: the same conversions onto
 * React Native's Java-only maps and arrays (JavaOnlyMap/JavaOnlyArray). The "native" variants
 * return those too.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    public static WritableMap makeNativeMap(Map<String, Object> map) {
        WritableMap result = createMap();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                put(result, entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public static WritableMap makeNativeMap(Bundle bundle) {
        WritableMap result = createMap();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                put(result, key, bundle.get(key));
            }
        }
        return result;
    }

    public static WritableArray makeNativeArray(List list) {
        WritableArray result = createArray();
        if (list != null) {
            for (Object value : list) {
                add(result, value);
            }
        }
        return result;
    }

    public static WritableArray makeNativeArray(Object array) {
        WritableArray result = createArray();
        if (array != null) {
            for (int i = 0; i < Array.getLength(array); i++) {
                add(result, Array.get(array, i));
            }
        }
        return result;
    }

    public static WritableArray fromJavaArgs(Object[] args) {
        return makeNativeArray((Object) args);
    }

    public static WritableArray fromArray(Object array) {
        return makeNativeArray(array);
    }

    public static WritableArray fromList(List list) {
        return makeNativeArray(list);
    }

    public static WritableMap fromBundle(Bundle bundle) {
        return makeNativeMap(bundle);
    }

    public static ArrayList toList(ReadableArray array) {
        return array == null ? null : array.toArrayList();
    }

    public static Bundle toBundle(ReadableMap map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator keys = map.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            switch (map.getType(key)) {
                case Null: bundle.putString(key, null); break;
                case Boolean: bundle.putBoolean(key, map.getBoolean(key)); break;
                case Number: bundle.putDouble(key, map.getDouble(key)); break;
                case String: bundle.putString(key, map.getString(key)); break;
                case Map: bundle.putBundle(key, toBundle(map.getMap(key))); break;
                case Array: bundle.putSerializable(key, toList(map.getArray(key))); break;
            }
        }
        return bundle;
    }

    @SuppressWarnings("unchecked")
    private static void put(WritableMap map, String key, Object value) {
        // A value of any other type is stored as its toString text, here and in add; React
        // Native's Arguments throws IllegalArgumentException for a type it cannot convert.
        if (value == null) map.putNull(key);
        else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) map.putInt(key, (Integer) value);
        else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
        else if (value instanceof String) map.putString(key, (String) value);
        else if (value instanceof Bundle) map.putMap(key, makeNativeMap((Bundle) value));
        else if (value instanceof Map) map.putMap(key, makeNativeMap((Map<String, Object>) value));
        else if (value instanceof List) map.putArray(key, makeNativeArray((List) value));
        else if (value.getClass().isArray()) map.putArray(key, makeNativeArray(value));
        else if (value instanceof ReadableMap) map.merge((ReadableMap) value);
        else map.putString(key, value.toString());
    }

    @SuppressWarnings("unchecked")
    private static void add(WritableArray array, Object value) {
        if (value == null) array.pushNull();
        else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
        else if (value instanceof Integer) array.pushInt((Integer) value);
        else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
        else if (value instanceof String) array.pushString((String) value);
        else if (value instanceof Bundle) array.pushMap(makeNativeMap((Bundle) value));
        else if (value instanceof Map) array.pushMap(makeNativeMap((Map<String, Object>) value));
        else if (value instanceof List) array.pushArray(makeNativeArray((List) value));
        else if (value.getClass().isArray()) array.pushArray(makeNativeArray(value));
        else array.pushString(value.toString());
    }
}
