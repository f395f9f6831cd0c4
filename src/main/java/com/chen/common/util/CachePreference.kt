/*
 * Backs a Kotlin property with one key in the private preferences file "cache". Reading the
 * property reads that key, and assigning to it writes the key. The stored type follows the runtime
 * type of the default on read and of the new value on write, and covers Long, String, Int, Boolean
 * and Float.
 */
package com.chen.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * 自动缓存到 [SharedPreferences] 的数据
 *
 */
class CachePreference<T>(context: Context,
                         private val key: String,
                         private val defaultValue: T) {

    /**
     * Opened only on first property access, not when the delegate is built.
     */
    private val sp: SharedPreferences by lazy {
        context.getSharedPreferences("cache", Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(key: String, defaultValue: T): T {
        with(sp) {
            // A null default, or a default of any other type, reaches else and throws.
            return when (defaultValue) {
                is Long -> getLong(key, defaultValue)
                is String -> getString(key, defaultValue)
                is Int -> getInt(key, defaultValue)
                is Boolean -> getBoolean(key, defaultValue)
                is Float -> getFloat(key, defaultValue)
                else -> throw Exception("I have no idea, what type is this.")
            } as T
        }
    }

    @SuppressLint("CommitPrefEdits")
    private fun write(key: String, value: T) {
        // apply() updates the in-memory values at once and saves to disk in the background.
        with(sp.edit()) {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> throw IllegalArgumentException("I have no idea, what type is this.")
            }
        }.apply()
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return read(key, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        write(key, value)
    }
}
