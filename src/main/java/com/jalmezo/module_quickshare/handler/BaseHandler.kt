/*
 * Defines the two steps of a quick-share handler. match decides by MIME type whether the handler
 * applies, and handle turns the content URI into a BaseShareEntity, or null. The Cursor extensions
 * below read a column by name for those handlers.
 */
package com.jalmezo.module_quickshare.handler

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.jalmezo.module_quickshare.model.BaseShareEntity
import java.io.IOException

abstract class BaseHandler {
    @Throws(IOException::class)
    abstract fun handle(uri: Uri?, type: String, context: Context): BaseShareEntity?

    abstract fun match(type: String): Boolean
}

// A provider may leave out columns of the projection (a FileProvider gives only name and size):
// a missing column reads as null or 0.
fun Cursor.getStringData(column: String): String? =
    getColumnIndex(column).let { if (it < 0) null else getString(it) }

fun Cursor.getLongData(column: String): Long =
    getColumnIndex(column).let { if (it < 0) 0L else getLong(it) }

fun Cursor.getIntData(column: String): Int =
    getColumnIndex(column).let { if (it < 0) 0 else getInt(it) }
