/*
 * Turns an incoming share intent into a forwarding intent for the app's route target and hands it
 * to the activity through the view model. The MIME type picks the first matching handler in the
 * view model's list, whose bundle is attached with the uri and type. The inner delivery lambda
 * runs in finally, so every exit hands on the intent: on error, early return or missing handler it
 * goes out without data. An activated app gets a QuickShareAction event; otherwise the intent is
 * published for the activity to start.
 */
package com.jalmezo.module_quickshare

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.AppHolder
import com.alibaba.android.arouter.launcher.ARouter
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.AppConfig
import com.renvivex.swstclient.module.base.api.route.IntentRoute
import com.renvivex.swstclient.module.base.component.EventBus
import com.renvivex.swstclient.module.base.component.action.QuickShareAction
import com.renvivex.swstclient.module.base.util.StatisticsUtil

private const val TAG = "DispatchViewModel"

internal fun dispatchShare(context: Context, intent: Intent, viewModel: DispatchViewModel) {
    val newIntent =
        ARouter.getInstance().navigation(IntentRoute::class.java).createIntent(context)
    // Runs from finally, so it also sends a newIntent that may carry no data or share bundle.
    val postIntent = {
        // 在新的Intent加自定义的数据
        newIntent.putExtra("from_quick_share", true)
        if (AppHolder.getInstance().isActivated()) {
            // Runs on the main thread after 200 ms; posting null afterwards makes the activity's
            // observer finish without starting anything.
            Handler(Looper.getMainLooper()).postDelayed({
                val action = QuickShareAction("quick_intent")
                action.intent = newIntent
                EventBus.getInstance().post(action)
                // 消耗intent
                viewModel.intentLiveData.postValue(null)
            }, 200)
        } else {
            // Not activated: the activity observes this value, starts the intent and finishes.
            viewModel.intentLiveData.postValue(newIntent)
        }
    }

    try {
        val type = intent.type
        if (type != null) {
            StatisticsUtil.onEvent("app_fast_mirror_file_format", "file_format", type)
        }
        Logger.info(
            TAG,
            "start quick share type:$type"
        )
        // Records one of three states: activated_connected, activated_not_connected or
        // not_activated.
        StatisticsUtil.onEvent("app_fast_mirror_app_state", "app_state", if (AppHolder.getInstance().isActivated()) {
            if (AppConfig.getInstance().isConnected) {
                "activated_connected"
            } else {
                "activated_not_connected"
            }
        } else {
            "not_activated"
        }
        )
        if (type == "video/avi" || type == "audio/amr") {
            // avi和amr格式直接返回失败
            StatisticsUtil.onEvent("app_fast_mirror_result", HashMap<String, Any?>().apply {
                set("file_format", type)
                set("result_str", "Failure")
            })
            // Shows the failure toast; finally still posts the intent afterwards.
            viewModel.resultLiveData.postValue(false)
            return
        }
        val uri = viewModel.getUriFromIntent(intent)
        Logger.info(
            TAG,
            "start quick share uri:$uri"
        )
        // Stops with no share data; finally still delivers the bare intent.
        if (type == null || uri == null) {
            return
        }
        // List order decides: the first handler whose match accepts the type wins, and none means
        // stop.
        val handler =
            viewModel.handlerList.firstOrNull { it.match(type) } ?: return
        context.grantUriPermission(context.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val initBundle = handler.handle(uri, type, context)
        newIntent.type = type
        newIntent.setDataAndType(uri, type)
        newIntent.putExtra("key_share_entity", initBundle)
    } catch (e: Exception) {
        Logger.info(TAG, "launch error message:${e.message} cause${e.cause}")
        e.printStackTrace()
    }finally {
        // Runs after success, early returns and caught exceptions alike.
        postIntent()
    }
}
