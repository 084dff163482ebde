/*
 * Gson reply to an upload request. It holds a result code from the companion constants plus token,
 * url and paramsKey strings that default to empty.
 */
package com.renvivex.obvara.protocol.file.wildshare

import com.google.gson.annotations.SerializedName
import com.renvivex.obvara.protocol.Message

class FileShareUploadResponse : Message() {

    /**
     * The codes start at 100, so a result left at its default 0 matches none of them.
     */
    companion object {
        /**
         * 发送方同意上传
         */
        const val RESULT_AGREE = 100

        /**
         * 管理员拒绝接收上传文件
         */
        const val RESULT_FOR_ADMIN_REJECT = 101

        /**
         * Result code 102, named for too little storage space.
         */
        const val RESULT_FOR_SPACE_NOT_ENOUGH = 102

        /**
         * Result code 103, named for a server error.
         */
        const val RESULT_FOR_SERVER_ERROR = 103
    }

    /**
     * 结果 {@link RESULT_AGREE} {@link RESULT_FOR_ADMIN_REJECT} {@link RESULT_FOR_SPACE_NOT_ENOUGH}
     */
    @SerializedName("result")
    var result = 0

    /**
     * 接口提供的token
     */
    @SerializedName("token")
    var token = ""

    /**
     * 接口地址
     */
    @SerializedName("url")
    var url = ""

    /**
     * 接口需要的paramsKey
     */
    @SerializedName("paramsKey")
    var paramsKey = ""

    /**
     * The log text is prefixed "FileShareResponse", not the class name.
     */
    override fun toString(): String {
        return "FileShareResponse(result=$result, token='$token', url='$url', paramsKey='$paramsKey')"
    }
}
