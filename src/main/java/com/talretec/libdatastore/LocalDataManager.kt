/*
 * All reads and writes go to one private preferences file. migrate moves single keys over from the
 * default preferences file, after which the read and write helpers see them.
 */
package com.talretec.libdatastore

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.AppHolder

/**
 * The app's local key-value store.
 */
object LocalDataManager {
    private const val STORE = "local_data"

    /**
     * The getter asks the context for the file on every access rather than keeping a reference.
     */
    private val store: SharedPreferences
        get() = AppHolder.getInstance().context.getSharedPreferences(STORE, Context.MODE_PRIVATE)

    /**
     * Moves the value stored under [key] in the app's old settings (the default shared
     * preferences) into the store, unless the store already holds one.
     */
    @Synchronized
    fun migrate(key: String) {
        val old = PreferenceManager.getDefaultSharedPreferences(AppHolder.getInstance().context)
        val value = old.all[key] ?: return
        val editor = store.edit()
        // Only the six listed types are copied; other types are skipped, and a set keeps just its
        // String members.
        if (!store.contains(key)) {
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
            }
        }
        editor.apply()
        // Once the key existed, it is removed from the old file in every case, even when nothing
        // was copied.
        old.edit().remove(key).apply()
    }

    /**
     * Reading a key that holds another type throws ClassCastException, as SharedPreferences does.
     */
    fun read(key: String, default: Boolean): Boolean = store.getBoolean(key, default)

    fun readInt(key: String, default: Int): Int = store.getInt(key, default)

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    fun write(key: String, value: Boolean) = store.edit().putBoolean(key, value).apply()

    fun write(key: String, value: Int) = store.edit().putInt(key, value).apply()
}
