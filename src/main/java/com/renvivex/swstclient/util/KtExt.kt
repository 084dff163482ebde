/*
 * Returns true when this FunctionInfo's id appears in the allow array, which is read from
 * AppConfig on every call.
 */
package com.renvivex.swstclient.util

import com.renvivex.swstclient.AppConfig
import com.renvivex.swstclient.model.FunctionInfo

fun FunctionInfo.allowForUnActive() : Boolean {
    val allow = AppConfig.getInstance().getAllowArray()
    return allow.contains(id)
}
