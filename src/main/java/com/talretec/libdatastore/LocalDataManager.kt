package com.talretec.libdatastore

import android.content.Context
import android.content.SharedPreferences
import app.AppHolder

/**
 * The app's local key-value store.
 */
object LocalDataManager {
    private const val STORE = "local_data"
    private const val MIGRATED = "migrated:"

    private val store: SharedPreferences
        get() = AppHolder.getInstance().context.getSharedPreferences(STORE, Context.MODE_PRIVATE)

    /**
     * Takes over, once, the entries of the old preferences file [name] that the store does not
     * hold yet.
     */
    @Synchronized
    fun migrate(name: String) {
        val target = store
        if (target.getBoolean(MIGRATED + name, false)) return
        val editor = target.edit()
        for ((key, value) in AppHolder.getInstance().context.getSharedPreferences(name, Context.MODE_PRIVATE).all) {
            if (target.contains(key)) continue
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
            }
        }
        editor.putBoolean(MIGRATED + name, true).apply()
    }

    fun read(key: String, default: Boolean): Boolean = store.getBoolean(key, default)

    fun readInt(key: String, default: Int): Int = store.getInt(key, default)

    fun write(key: String, value: Boolean) = store.edit().putBoolean(key, value).apply()

    fun write(key: String, value: Int) = store.edit().putInt(key, value).apply()
}
