/*
 * Gson message describing the files offered for sharing: their count, their total size as a Long,
 * and the per-file list under the JSON key "files".
 */
package com.renvivex.obvara.protocol.file.wildshare

import com.google.gson.annotations.SerializedName
import com.renvivex.obvara.protocol.Message

class FileShareMessage : Message() {

    /**
     * 文件数量
     */
    @SerializedName("fileCount")
    var fileCount = 0

    /**
     * 总大小
     */
    @SerializedName("totalSize")
    var totalSize = 0L

    /**
     * 文件列表
     */
    @SerializedName("files")
    var fileInfoList:List<FileInfo>  = emptyList()

    /**
     * The log text is prefixed "FileShareRequest", not the class name.
     */
    override fun toString(): String {
        return "FileShareRequest(fileCount=$fileCount, totalSize=$totalSize, fileInfoList=$fileInfoList)"
    }
}
