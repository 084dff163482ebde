/*
 * Gson-mapped response wrapper whose status is compared with STATUS_OK to tell success.
 */
package com.obvenia.logreporter.model

import com.google.gson.annotations.SerializedName

data class ResponseInfo<T>(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: T,
    @SerializedName("errCode") var errCode: String,
    @SerializedName("errMsg") val errMsg: String,
) {
    companion object {
        const val STATUS_OK = "0"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same runtime class, then compares all four fields.
        if (javaClass != other?.javaClass) return false

        other as ResponseInfo<*>

        if (status != other.status) return false
        if (data != other.data) return false
        if (errCode != other.errCode) return false
        if (errMsg != other.errMsg) return false

        return true
    }

    override fun toString(): String {
        return "ResponseInfo{status='$status', data=$data, errCode='$errCode', errMsg='$errMsg'}"
    }
}
