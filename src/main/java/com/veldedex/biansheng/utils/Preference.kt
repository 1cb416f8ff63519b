package com.veldedex.biansheng.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in the app's default SharedPreferences under name, reading default until it is first
 * set: `private var launchAppCount: Int by Preference(this, "launchAppCount", 1)`. The preferences are opened
 * on the first read or write, so the delegate can be made while an activity is still being constructed.
 * T is one of Int, Long, Float, Boolean, String.
 */
class Preference<T>(private val context: Context, private val name: String, private val default: T) :
    ReadWriteProperty<Any?, T> {

    private val prefs: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        when (default) {
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Float -> getFloat(name, default)
            is Boolean -> getBoolean(name, default)
            is String -> getString(name, default)
            else -> throw IllegalArgumentException("Preference $name: unsupported type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            when (value) {
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Float -> putFloat(name, value)
                is Boolean -> putBoolean(name, value)
                is String -> putString(name, value)
                else -> throw IllegalArgumentException("Preference $name: unsupported type")
            }
        }.apply()
    }
}
