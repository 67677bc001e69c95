/*
 * Wraps another SharedPreferences so that reads and listener changes do not throw: each guarded
 * call forwards to the delegate inside a try/catch on Throwable, logs any failure, and then
 * returns a fallback. Typed getters fall back to the caller's default, contains to false and
 * getAll to an empty map, while the listener methods only log the failed change. Editing is not
 * guarded, because edit hands back the delegate's editor as is, so errors from its writes reach
 * the caller.
 */
package com.norvitix.mpsdk.network

import android.content.SharedPreferences
import com.sotwtm.util.Log

internal class NoCrashObscuredSharedPreferences(
        private val delegate: SharedPreferences
) : SharedPreferences {

    /**
     * A read error returns false, so a caller cannot tell a missing key from a failed read.
     */
    override fun contains(key: String?): Boolean {
        try {
            return delegate.contains(key)
        } catch (ex: Throwable) {
            Log.e("contains [$key] error", ex)
        }
        return false
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        try {
            return delegate.getBoolean(key, defValue)
        } catch (ex: Throwable) {
            Log.e("getBoolean [$key] error. Fallback to defValue", ex)
        }
        return defValue
    }

    override fun unregisterOnSharedPreferenceChangeListener(
            listener: SharedPreferences.OnSharedPreferenceChangeListener?
    ) {
        try {
            delegate.unregisterOnSharedPreferenceChangeListener(listener)
        } catch (ex: Throwable) {
            Log.e("unregisterOnSharedPreferenceChangeListener error", ex)
        }
    }

    override fun getInt(key: String?, defValue: Int): Int {
        try {
            return delegate.getInt(key, defValue)
        } catch (ex: Throwable) {
            Log.e("getInt [$key] error. Fallback to defValue", ex)
        }
        return defValue
    }

    override fun getAll(): Map<String, *> {
        return try {
            delegate.all
        } catch (ex: Throwable) {
            Log.e("getAll error. Return empty map", ex)
            emptyMap<String, Any?>()
        }
    }

    override fun edit(): SharedPreferences.Editor {
        val editor = delegate.edit()

        return editor
    }

    override fun getLong(key: String?, defValue: Long): Long {
        try {
            return delegate.getLong(key, defValue)
        } catch (ex: Throwable) {
            Log.e("getLong error. Fallback to defValue", ex)
        }
        return defValue
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        try {
            return delegate.getFloat(key, defValue)
        } catch (ex: Throwable) {
            Log.e("getFloat error. Fallback to defValue", ex)
        }
        return defValue
    }

    /**
     * The fallback is the caller's own set, so the result is null whenever defValues is null and
     * the read fails.
     */
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        try {
            return delegate.getStringSet(key, defValues)
        } catch (ex: Throwable) {
            Log.e("getStringSet error. Fallback to defValues", ex)
        }
        return defValues
    }

    override fun registerOnSharedPreferenceChangeListener(
            listener: SharedPreferences.OnSharedPreferenceChangeListener?
    ) {
        try {
            delegate.registerOnSharedPreferenceChangeListener(listener)
        } catch (ex: Throwable) {
            Log.e("registerOnSharedPreferenceChangeListener error", ex)
        }
    }

    override fun getString(key: String?, defValue: String?): String? {
        try {
            return delegate.getString(key, defValue)
        } catch (ex:Throwable) {
            Log.e("getString error. Fallback to defValue", ex)
        }
        return defValue
    }
}
