package com.renvivex.swstclient.module.base.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.PopupWindow

/**
 * Dims the window of the activity showing the popup: alpha 1 is undimmed, lower is darker.
 */
fun dimBehind(popup: PopupWindow, alpha: Float) {
    var context: Context? = popup.contentView?.context
    while (context is ContextWrapper && context !is Activity) context = context.baseContext
    val window = (context as? Activity)?.window ?: return
    window.attributes = window.attributes.apply { this.alpha = alpha }
}
