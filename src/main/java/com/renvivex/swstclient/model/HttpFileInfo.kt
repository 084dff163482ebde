package com.renvivex.swstclient.model

import android.net.Uri

/**
 * One object bound to the local HTTP server: a local file by path, or a content uri.
 */
data class HttpFileInfo(val filePath: String, val fileName: String, val fileType: Int, val uri: Uri?)
