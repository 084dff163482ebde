/*
 * Reads duration and rotation from a media uri's metadata with a MediaMetadataRetriever, for the
 * audio and video handlers. Each call opens its own retriever and releases it in finally. Both
 * methods turn any failure into 0 instead of throwing.
 */
package com.jalmezo.module_quickshare.handler

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.AppHolder
import java.io.IOException

class MediaUtil {

    companion object {
        // 获取媒体的持续时间
        @Throws(IOException::class)
        fun getDuration(context: Context, uri: Uri): Long {
            var duration: Long? = 0L
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, uri)
                // A missing key makes this null, and a non-numeric value throws into the catch.
                // Either case ends as 0 in the return below.
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
            return duration ?: 0L
        }
        @Throws(IOException::class)
        fun getOrientation(context: Context, uri: Uri) : Int {
            val retriever = MediaMetadataRetriever()
            var orientation = 0
            try {
                retriever.setDataSource(AppHolder.getInstance().context, uri)
                val metaData = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                if (metaData != null) {
                    // The metadata holds the rotation in degrees as text, so "90" becomes 90.
                    orientation = metaData.toInt()
                }
            } catch (e: Exception) {
                orientation = 0
            } finally {
                retriever.release()
            }
            return orientation
        }
    }

}
