/*
 * Gson progress report: the total file count, the index of the current file under the JSON key
 * "fileRange", and its percent, all defaulting to 0.
 */
package com.renvivex.obvara.protocol.file.wildshare

import com.google.gson.annotations.SerializedName
import com.renvivex.obvara.protocol.Message

class ProgressMessage :Message(){

    /**
     * 文件个数
     */
    @SerializedName("fileCount")
    var fileCount = 0

    /**
     * 当前上传文件序号
     */
    @SerializedName("fileRange")
    var fileRange = 0

    /**
     * 当前上传文件进度
     */
    @SerializedName("percent")
    var percent = 0

    override fun toString(): String {
        return "ProgressMessage(fileCount=$fileCount, fileRange=$fileRange, percent=$percent)"
    }
}
