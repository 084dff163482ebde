/*
 * Builds an AudioEntity for a shared audio uri by querying the content resolver once with a fixed
 * projection and reading the first row. It also derives a sort letter and a duration. match
 * accepts any MIME type beginning with "audio/", and handle expects a uri whose type passed that
 * check. When the row reports a zero duration, the handler falls back to MediaUtil, which reads
 * the file's own metadata.
 */
package com.jalmezo.module_quickshare.handler

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.jalmezo.module_quickshare.model.AudioEntity
import com.jalmezo.module_quickshare.model.BaseShareEntity
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.module.base.util.PinyinUtil
import java.io.IOException
import java.util.Locale

class AudioHandler: BaseHandler() {

    companion object {
        const val TAG = "AudioHandler"
        val  projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
        )
    }

    @Throws(IOException::class)
    override fun handle(uri: Uri?, type: String, context: Context): BaseShareEntity? {
        uri ?: return null
        // A null cursor yields null instead of an entity, just as a null uri does.
        val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: return null
        cursor.moveToFirst()
        for (columnName in cursor.columnNames) {
            Logger.log(TAG, "find columnName:$columnName")
        }
        val path = cursor.getStringData(MediaStore.Audio.Media.DATA)
        var title = cursor.getStringData(MediaStore.Images.Media.DISPLAY_NAME)
        if (TextUtils.isEmpty(title)) {
            title = "Empty"
        }
        val duration = cursor.getLongData(MediaStore.Audio.Media.DURATION)
        val size = cursor.getLongData(MediaStore.Audio.Media.SIZE)
        val date = cursor.getLongData(MediaStore.Audio.Media.DATE_ADDED)
        val pinyin = PinyinUtil.getInstance().getSelling(title)
        // The sort letter is the first character of the pinyin text, uppercased. For example,
        // "abc" gives "A". "3d" gives "3", which fails the A–Z check below and becomes "#".
        var label = pinyin.substring(0, 1).uppercase(Locale.getDefault())
        if (label.matches(Regex("[A-Z]"))) {
            label = label.uppercase(Locale.getDefault())
        } else {
            label = "#"
        }
        // Zero means the media store had no duration, so the file is probed directly. MediaUtil
        // itself returns 0 when that probe fails, so fixDuration can still be 0.
        val fixDuration = if (duration != 0L) duration else MediaUtil.getDuration(context, uri)
        cursor.close()
        return AudioEntity().apply {
            this.uri = uri
            displayName = title
            this.path = path
            this.duration = fixDuration
            dateAdded = date
            this.size = size
            mimeType = type
            sortLetter = label
        }
    }

    override fun match(type: String): Boolean {
        return type.startsWith("audio/")
    }
}
