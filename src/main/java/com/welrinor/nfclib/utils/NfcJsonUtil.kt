/*
 * One shared Gson converts objects to JSON and back; malformed input makes fromJson throw.
 */
package com.welrinor.nfclib.utils

import com.google.gson.Gson

object NfcJsonUtil {
    private val gson = Gson()

    fun toJson(obj: Any): String = gson.toJson(obj)

    fun <T> fromJson(json: String, cls: Class<T>): T = gson.fromJson(json, cls)
}
