/*
 * Gson message telling the peer to interrupt an upload or download, and why. Both fields start at
 * INT_UNDEFINE (-1). Gson can use the no-argument constructor, so a field missing from the JSON
 * stays -1.
 */
package com.renvivex.obvara.protocol.file.wildshare

import com.google.gson.annotations.SerializedName
import com.renvivex.obvara.protocol.Message

class FileShareCommand: Message() {

    /**
     * 中断的原因
     */
    @SerializedName("why")
    var why = INT_UNDEFINE

    /**
     * 中断的命令
     */
    @SerializedName("command")
    var command = INT_UNDEFINE

    /**
     * Lists only this class's fields, not any inherited from Message.
     */
    override fun toString(): String {
        return "FileShareCommand(why=$why, command=$command)"
    }

    /**
     * Commands use 1-2 and reasons 11-13, so the two ranges never overlap.
     */
    companion object {
        /**
         * 取消上传
         */
        const val COMMAND_TO_INTERRUPT_UPLOAD = 1

        /**
         * 取消下载
         */
        const val COMMAND_TO_INTERRUPT_DOWNLOAD = 2

        /**
         * 因用户端取消在传输方取消
         */
        const val REASON_FOR_USER_TERMINATE = 11

        /**
         * 因用户端传输超时在传输方取消
         */
        const val REASON_FOR_UPLOAD_TIMEOUT = 12

        /**
         * 因用户端传输异常在传输方取消
         */
        const val REASON_FOR_UPLOAD_ERROR = 13

        /**
         * 默认值，表示未定义
         */
        const val INT_UNDEFINE = -1
    }
}
