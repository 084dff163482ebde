/*
 * Entry activity for ACTION_SEND and ACTION_VIEW intents that hands the intent to
 * DispatchViewModel and reacts to its two LiveData outputs. A failure result shows a toast, and
 * any intent emission, null included, starts the intent if present and closes this activity
 * without a transition animation.
 */
package com.jalmezo.module_quickshare

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.AppHolder
import com.renvivex.swstclient.R
import com.renvivex.swstclient.module.base.component.EventBus
import com.renvivex.swstclient.module.base.component.action.ActionMessage
import com.renvivex.swstclient.module.base.util.ToastUtils

class ShareDispatchActivity : FragmentActivity() {

    /**
     * create builds a new instance directly, so it is not kept in this activity's ViewModelStore.
     */
    private val viewModel: DispatchViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(DispatchViewModel::class.java)
    }

    override fun finish() {
        super.finish()
        // 调用overridePendingTransition方法来取消动画
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // Other actions or a null intent skip dispatch, but the observers below are still
        // registered.
        if (intent != null && (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_VIEW)) {
            if (AppHolder.getInstance().isActivated()) {
                val finishMessage = ActionMessage<Any>("quick_share_exit_all")
                EventBus.getInstance().post(finishMessage)
            }
            viewModel.dispatch(intent, this)
        }
        viewModel.resultLiveData.observe(this) {
            // Only false shows the toast; true does nothing.
            if (!it) {
                ToastUtils.show(this, getString(R.string.quick_share_fail), Toast.LENGTH_LONG)
            }
        }
        viewModel.intentLiveData.observe(this) {
            it?.let {
                startActivity(it)
            }
            // 调用overridePendingTransition方法来取消动画
            overridePendingTransition(0, 0)
            finish()
        }
    }
}
