/*
 * Builds a VideoEntity for a shared video uri from one content resolver query plus two metadata
 * probes through MediaUtil. match accepts MIME types starting with "video/". handle fills id,
 * path, name, size, dimensions and dates from the first cursor row. Rotation and duration come
 * from the file itself rather than the cursor, so both are 0 when the retriever cannot read it.
 */
package com.jalmezo.module_quickshare.handler

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.jalmezo.module_quickshare.model.BaseShareEntity
import com.jalmezo.module_quickshare.model.VideoEntity
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.module.base.util.TimeUtil
import java.io.IOException

class VideoHandler: BaseHandler() {

    companion object {
        const val TAG = "VideoHandler"
        val  projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
        )
    }

    @Throws(IOException::class)
    override fun handle(uri: Uri?, type: String, context: Context): BaseShareEntity? {
        uri ?: return null
        // A null uri and a null cursor both end in a null entity.
        val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: return null
        cursor.moveToFirst()
        for (columnName in cursor.columnNames) {
            Logger.log(TAG, "find columnName:$columnName")
        }
        val id = cursor.getLongData(MediaStore.Images.Media._ID)
        val orientation = MediaUtil.getOrientation(context, uri)
        val data = cursor.getStringData(MediaStore.Video.Media.DATA)
        val name = cursor.getStringData(MediaStore.Video.Media.DISPLAY_NAME)
        val size = cursor.getLongData(MediaStore.Video.Media.SIZE)
        val width = cursor.getIntData(MediaStore.Video.Media.WIDTH)
        val height = cursor.getIntData(MediaStore.Video.Media.HEIGHT)
        val date = cursor.getLongData(MediaStore.Video.Media.DATE_ADDED)
        // DATE_ADDED is in seconds, so it is scaled to milliseconds first: 1700000000 becomes
        // 1700000000000. A negative value gives 0.
        val createTime = if (date >= 0) TimeUtil.parseDateToLong(date * 1000) else 0L
        // The DURATION column is queried but not read here. The retriever's value is always the
        // one used.
        val duration = MediaUtil.getDuration(context, uri)
        cursor.close()
        return VideoEntity().apply {
            this.uri = uri
            this.id = id
            mimeType = type
            this.size = size

            path = data
            displayName = name
            this.duration = duration

            this.width = width
            this.height = height

            this.createTime = createTime
            dateAdded = date

            rotation = orientation
        }
    }

    override fun match(type: String): Boolean {
        return type.startsWith("video/")
    }

}
