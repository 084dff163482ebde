/*
 * Gson model of one push message: localized contents, positive and negative actions, flavor,
 * version and platform lists, a cancelable flag and a repeat count. Every constructor parameter
 * has a default, so fields missing from the JSON keep those defaults.
 */
package com.talretec.messagepushsdk.model

import com.google.gson.annotations.SerializedName

data class PushMessage(
    @SerializedName("contents") val contents: List<Content>? = null,
    @SerializedName("positive") val positive: Action? = null,
    @SerializedName("negative") val negative: Action? = null,
    @SerializedName("cancelable") val cancelable: Boolean = false,
    @SerializedName("flavor") val flavor: List<String>? = null,
    @SerializedName("version") val version: List<String>? = null,
    @SerializedName("platform") val platform: List<String>? = null,
    @SerializedName("repeatCount") val repeatCount: Int = 0,
) {
    /**
     * One localized text variant, identified by languageCode.
     */
    data class Content(
        @SerializedName("languageCode") val languageCode: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("positive") val positive: String? = null,
        @SerializedName("negative") val negative: String? = null,
    )

    /**
     * The default actionType of 0 matches none of the ACTION_ constants below.
     */
    data class Action(
        @SerializedName("actionType") val actionType: Int = 0,
        @SerializedName("actionPayload") val actionPayload: String? = null,
    )

    /**
     * ACTION_ values are the expected actionType codes, and the TAG_PAGE_ strings name pages.
     */
    companion object {
        const val ACTION_PAGE = 1
        const val ACTION_STORE = 2
        const val ACTION_WEB = 3
        const val TAG_PAGE_USER_EXP = "userExp"
        const val TAG_PAGE_DEVICE = "device"
        const val TAG_PAGE_SETTING = "setting"
        const val TAG_PAGE_ABOUT = "about"
        const val TAG_PAGE_SCREEN_COPY = "screenCopy"
    }
}
