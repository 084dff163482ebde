/*
 * Gson message with the final transfer outcome: a result code from 100 to 102 plus counts of
 * received and failed files. The counts matter mainly for RESULT_PARTIAL_SUCCESS. All three fields
 * default to 0, which matches no result constant.
 */
package com.renvivex.obvara.protocol.file.wildshare

import com.google.gson.annotations.SerializedName
import com.renvivex.obvara.protocol.Message

class TransferResultMessage : Message() {

    /**
     * 传输结果
     */
    companion object {
        /**
         * 全部上传信息总包接收成功
         */
        const val RESULT_SUCCESS = 100

        /**
         * Result code 101, named for a failed transfer.
         */
        const val RESULT_FAIL = 101

        /**
         * 多文件 部分上传成功时与receiveCount配合使用
         */
        const val RESULT_PARTIAL_SUCCESS = 102
    }

    /**
     * 传输结果
     */
    @SerializedName("result")
    var result = 0

    /**
     * 上传成功的文件数量
     */
    @SerializedName("receiveCount")
    var receiveCount = 0

    /**
     * 上传失败的文件数量
     */
    @SerializedName("failCount")
    var failCount = 0

    /**
     * Prints the result code with both counts.
     */
    override fun toString(): String {
        return "TransferResultMessage(result=$result, receiveCount=$receiveCount, failCount=$failCount)"
    }
}
