/*
 * Shows a popup that drops down from an anchor view and lists four clarity options, keyed 4 to 1.
 * A click on an option, throttled, goes to checkClarityItem. That method sets checked state on
 * every item and lets the caller's shared listener hear the change. show() hides the auto option
 * when it is not supported, centres the popup horizontally on the screen, points its triangle at
 * the anchor and dims the window behind it until dismissal.
 */
package com.renvivex.swstclient.module.screen.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.jakewharton.rxbinding4.view.clicks
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.module.base.util.AppConstants.ClarityOption
import com.renvivex.swstclient.module.base.util.DeviceUtils
import com.renvivex.swstclient.module.base.util.DimensionUtil
import com.renvivex.swstclient.module.base.util.dimBehind
import com.renvivex.swstclient.module.base.view.TriangleLinearLayout
import com.renvivex.swstclient.module.screen.R
import java.util.concurrent.TimeUnit

class ClarityOptionPopupWindow @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : PopupWindow(context, attrs, defStyleAttr) {

    private val mContentView: TriangleLinearLayout =
        LayoutInflater.from(context).inflate(R.layout.layout_clarity_option_window, null, false) as TriangleLinearLayout
    private val mOptionContainer: LinearLayout =
        mContentView.findViewById(R.id.id_clarity_item_container)!!
    /**
     * The keys are the clarity values that checkClarityItem compares against. An item becomes
     * checked only when the requested value equals its key.
     */
    private val mItemArray: Map<Int, ClarityOptionItem> = mapOf(
        4 to mOptionContainer.findViewById<ClarityOptionItem>(R.id.id_clarity_auto)!!,
        3 to mOptionContainer.findViewById<ClarityOptionItem>(R.id.id_clarity_excellent)!!,
        2 to mOptionContainer.findViewById<ClarityOptionItem>(R.id.id_clarity_better)!!,
        1 to mOptionContainer.findViewById<ClarityOptionItem>(R.id.id_clarity_ordinary)!!
    )

    init {
        contentView = mContentView
        // The width is 90% of the screen, with integer division first: 1080 px gives 1080/10*9 =
        // 972. ChromeOS uses the current configuration width converted from dp instead of the
        // cached screen width.
        width = if(DeviceUtils.isChromeOs(context)){
            DimensionUtil.dpToPxInt(context.resources.configuration.screenWidthDp)/10 * 9
        }else{
            DeviceUtils.getCachedScreenWidth() / 10 * 9
        }
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, and touches outside the popup dismiss it.
        isFocusable = false
        isOutsideTouchable = true
        setOnClickListener()
    }

    private fun setOnClickListener() {
        // throttleFirst passes only the first click in each 1.5 s window, so quick repeat taps on
        // an item are dropped.
        mItemArray.forEach { clarityItem ->
            clarityItem.value.clicks().throttleFirst(1500L, TimeUnit.MILLISECONDS)
                .subscribe {
                // User clicks notify listeners, unlike programmatic calls that pass false.
                checkClarityItem(clarityItem.value.optionValue, true)
            }
        }
    }

    /**
     * 检查清晰度选项按钮，仅为选中操作
     * @param clarity 需要选中的清晰度选项
     * @param notifyListener 是否响应Listener
     */
    fun checkClarityItem(clarity: Int, notifyListener: Boolean) {
        Logger.log("Fun_Clarity", "try to check clarity item: ${ClarityOption.getName(clarity)} notifyListener: $notifyListener")
        // Every item is updated, so at most one ends up checked. A value matching no key unchecks
        // all four.
        mItemArray.forEach { (key, value) ->
            value.setChecked(key == clarity, notifyListener)
        }
    }

    /**
     * The same listener is attached to all four items.
     */
    fun setOnCheckedListener(checkedListener: ClarityOptionItem.OnCheckedChangeListener) {
        mItemArray.forEach {
            it.value.setOnCheckedChangeListener(checkedListener)
        }
    }

    fun show(anchor: View?, yOffset: Int, supportCtcp: Boolean) {
        // Without an anchor, the popup is not shown.
        if (anchor == null) return
        mContentView.setTriangleDirection(true)
        // The auto item and its divider are hidden together when supportCtcp is false.
        mOptionContainer.findViewById<View>(R.id.id_clarity_auto)!!.visibility = if (supportCtcp) View.VISIBLE else View.GONE
        mOptionContainer.findViewById<View>(R.id.id_clarity_auto_divider)!!.visibility = if (supportCtcp) View.VISIBLE else View.GONE
        val location = IntArray(2)
        anchor.getLocationInWindow(location)

        // This is the left x at which a screen-centred popup would start. A 1080 px screen and 972
        // px width give 540 - 486 = 54.
        val xOffsetCenter: Int = if(DeviceUtils.isChromeOs(context)){
            DimensionUtil.dpToPxInt(context.resources.configuration.screenWidthDp) / 2 - width / 2
        }else{
            DeviceUtils.getCachedScreenWidth() / 2 - width / 2
        }
        // With the anchor at x 300, xOffset is 246. showAsDropDown then shifts the popup left by
        // 246, so its left edge lands at 54, centred on the screen.
        val xOffset = location[0] - xOffsetCenter

        // xOffset is also the anchor's left edge measured from the popup's left, so the triangle
        // sits one third of the anchor's width past that edge.
        mContentView.setTriangleXMarginStart(anchor.width / 3 + xOffset)
        // The dismiss listener restores full brightness, undoing the 0.6 dim applied after
        // showing.
        setOnDismissListener { dimBehind(this, 1.0f) }
        showAsDropDown(anchor, -xOffset, yOffset)
        dimBehind(this, 0.6f)
    }

    companion object {
        const val TAG = "ClarityOptionWindow"
    }
}
