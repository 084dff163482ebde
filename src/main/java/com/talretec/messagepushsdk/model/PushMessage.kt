package com.talretec.messagepushsdk.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Lists and actions are nullable, so readers must handle null.
 */
data class PushMessage(
    @c_2("contents") val contents: List<Content>? = null,
    @c_2("positive") val positive: Action? = null,
    @c_2("negative") val negative: Action? = null,
    @c_2("cancelable") val cancelable: Boolean = false,
    @c_2("flavor") val flavor: List<String>? = null,
    @c_2("version") val version: List<String>? = null,
    @c_2("platform") val platform: List<String>? = null,
    @c_2("repeatCount") val repeatCount: Int = 0,
) {
    /**
     * Its positive and negative are plain strings, unlike the Action fields of the same names on
     * PushMessage.
     */
    data class Content(
        @c_2("languageCode") val languageCode: String? = null,
        @c_2("title") val title: String? = null,
        @c_2("message") val message: String? = null,
        @c_2("positive") val positive: String? = null,
        @c_2("negative") val negative: String? = null,
    )

    /**
     * The default actionType 0 matches none of the ACTION_ constants.
     */
    data class Action(
        @c_2("actionType") val actionType: Int = 0,
        @c_2("actionPayload") val actionPayload: String? = null,
    )

    companion object {
        /**
         * ACTION_ values 1 to 3 are compared with Action.actionType.
         */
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
