/*
 * Turns a shared image's content URI into a PhotoEntity. It reads the id, path, added date, name,
 * album and size from the first row of a query on that URI. The added date fills both dateAdded
 * and title. match accepts any image/ MIME type.
 */
package com.jalmezo.module_quickshare.handler

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.jalmezo.module_quickshare.model.BaseShareEntity
import com.jalmezo.module_quickshare.model.PhotoEntity
import java.io.IOException

class PhotoHandler : BaseHandler() {

    companion object {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
        )
    }

    @Throws(IOException::class)
    override fun handle(uri: Uri?, type: String, context: Context): BaseShareEntity? {
        uri ?: return null
        val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: return null
        cursor.moveToFirst()
        // Read before apply so that one value feeds both dateAdded and title. A date of 1234 gives
        // the title "1234"; a missing column gives 0 and "0".
        val date = cursor.getLongData(MediaStore.Images.Media.DATE_ADDED)
        return PhotoEntity().apply {
            this.uri = uri
            mimeType = type
            id = cursor.getLongData(MediaStore.Images.Media._ID)
            path = cursor.getStringData(MediaStore.Images.Media.DATA)
            displayName = cursor.getStringData(MediaStore.Images.Media.DISPLAY_NAME)
            album = cursor.getStringData(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            size = cursor.getLongData(MediaStore.Images.Media.SIZE)
            dateAdded = date
            // The photo model takes its date from the title, as a decimal number.
            title = date.toString()
            cursor.close()
        }
    }

    override fun match(type: String): Boolean {
        // image/png and image/webp match; a bare "image" without the slash does not.
        return type.startsWith("image/")
    }
}
