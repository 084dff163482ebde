/*
 * Provides a full-size guide panel inflated from layout_hotspot_open_guide and filled in through
 * chained setters that return the view itself. setHotspotInfo formats the SSID and password into
 * string resources and colours the SSID in theme blue. setEthernetGuide hides the password and
 * hint rows, then swaps in the icon and text given as resource ids. The content and password views
 * are looked up once in init, so the setters work any time after construction.
 */
package com.renvivex.swstclient.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.renvivex.swstclient.R

class HotspotGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var hotspotPasswordView: TextView
    private lateinit var hotspotContentView: TextView

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_hotspot_open_guide, this, true)
        // The !! turns a missing view id in the layout into an exception at construction time.
        hotspotContentView = findViewById(R.id.id_hotspot_content)!!
        hotspotPasswordView = findViewById(R.id.id_hotspot_passwd)!!
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setHotspotInfo(ssid: String, password: String): HotspotGuideView {
        val content = resources.getString(R.string.string_hotspot_guide_content, ssid)
        val passwd = resources.getString(R.string.string_hotspot_guide_password, password)
        // Looks for the SSID wrapped in literal braces; for SSID Home it searches for {Home}, and
        // indexOf returns -1 when it is absent.
        val index = content.indexOf("{$ssid}")
        val spanableContent = SpannableString(content)

        // Colours only a match found after position 0; for content "Join {Home}" the index is 5
        // and the span covers 5 to 11.
        if (index > 0) {
            spanableContent.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.theme_blue)),
                index,
                index + "{$ssid}".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        hotspotContentView.text = spanableContent
        hotspotPasswordView.text = passwd
        return this
    }

    /**
     * guideIcon must be a drawable resource id and guideContent a string resource id.
     */
    fun setEthernetGuide(guideIcon: Int, guideContent: Int): HotspotGuideView {
        // 不显示密码和提示信息
        findViewById<TextView>(R.id.id_hotspot_passwd)!!.visibility = View.GONE
        findViewById<TextView>(R.id.id_hotspot_hint)!!.visibility = View.GONE

        // 设置 icon 和 content
        findViewById<AppCompatImageView>(R.id.id_guide_icon)!!.setImageResource(guideIcon)
        // This is the same view held in hotspotContentView, so its text replaces any text set by
        // setHotspotInfo.
        findViewById<TextView>(R.id.id_hotspot_content)!!.setText(guideContent)

        return this
    }

}
