/*
 * Keeps a checked state mirrored into the view's selected state and reports changes to one
 * listener, but only when the caller asks.
 */
package com.renvivex.swstclient.module.screen.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * One clarity choice of the popup; its option value (1..4) comes from the layout's android:tag.
 */
class ClarityOptionItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    /**
     * Read once at construction. A missing or non-numeric tag gives 0.
     */
    val optionValue: Int = (tag as? String)?.toIntOrNull() ?: 0
    private var checked = false
    private var listener: OnCheckedChangeListener? = null

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(item: ClarityOptionItem, checked: Boolean)
    }

    fun setChecked(checked: Boolean, notifyListener: Boolean) {
        // Setting the same state again does nothing and never notifies.
        if (this.checked == checked) return
        this.checked = checked
        isSelected = checked
        // With notifyListener false, the state can be synced without triggering the listener's
        // reaction.
        if (notifyListener) listener?.onCheckedChanged(this, checked)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }
}
