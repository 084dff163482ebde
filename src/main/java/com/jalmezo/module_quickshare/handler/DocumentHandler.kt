/*
 * Turns a shared document's content URI into a DocumentEntity. It queries the URI for the id,
 * path, added date, display name and size, and copies them into the entity along with the URI and
 * the given MIME type. match accepts office, PDF and plain-text types by exact name or by prefix.
 */
package com.jalmezo.module_quickshare.handler

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.jalmezo.module_quickshare.model.BaseShareEntity
import com.jalmezo.module_quickshare.model.DocumentEntity
import java.io.IOException

class DocumentHandler : BaseHandler() {

    companion object {
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
        )
    }

    @Throws(IOException::class)
    override fun handle(uri: Uri?, type: String, context: Context): BaseShareEntity? {
        // A null URI, or no cursor from the resolver, ends in a null result rather than an
        // exception.
        uri ?: return null
        val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: return null
        // Only the first row is read.
        cursor.moveToFirst()
        return DocumentEntity().apply {
            this.uri = uri
            mimeType = type
            id = cursor.getLongData(MediaStore.Files.FileColumns._ID)
            path = cursor.getStringData(MediaStore.Files.FileColumns.DATA)
            displayName = cursor.getStringData(MediaStore.Files.FileColumns.DISPLAY_NAME)
            size = cursor.getLongData(MediaStore.Files.FileColumns.SIZE)
            dateAdded = cursor.getLongData(MediaStore.Files.FileColumns.DATE_ADDED)
            // Closed only after every field above has been read, still inside apply.
            cursor.close()
        }
    }

    // PDF, Word, Excel, PowerPoint (old and OOXML forms) and plain text.
    override fun match(type: String): Boolean {
        // For example, application/vnd.ms-excel passes by prefix, as does any type that begins
        // with the OOXML prefix; text/html and application/zip do not.
        return type == "application/pdf" || type == "application/msword" || type == "text/plain" ||
            type.startsWith("application/vnd.ms-") ||
            type.startsWith("application/vnd.openxmlformats-officedocument.")
    }
}
