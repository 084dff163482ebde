/*
 * Holds the main screen's state. It posts a signal level from server connect and disconnect calls
 * and from network callbacks. It turns NFC tag reads into either a direct connection or a hotspot
 * guide dialog backed by the clipboard, and it routes incoming quick-share intents to the photo,
 * audio/video or document screens. A share that arrives while disconnected is kept in
 * jumpIntentSave and parcelableSave until handleQuickShare runs again with isConnect true. After a
 * share is dispatched, isHandle blocks further handling until reset clears it.
 */
package com.renvivex.swstclient.viewmodel

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evrebex.libcongestioncontroller.NetworkChangeCallback
import com.evrebex.libcongestioncontroller.model.TrafficInfo
import com.evrebex.libcongestioncontroller.model.TrafficNetworkStatus
import com.welrinor.nfclib.NfcApi
import com.welrinor.nfclib.bean.NfcBean
import com.welrinor.nfclib.status.NfcErrorCode
import com.jalmezo.module_quickshare.model.AudioEntity
import com.jalmezo.module_quickshare.model.DocumentEntity
import com.jalmezo.module_quickshare.model.PhotoEntity
import com.jalmezo.module_quickshare.model.VideoEntity
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.fragment.ConnectFragment
import com.renvivex.swstclient.module.av.activity.AVActivity
import com.renvivex.swstclient.module.base.component.EventBus
import com.renvivex.swstclient.module.base.component.action.HeartbeatAction
import com.renvivex.swstclient.module.document.activity.DocumentListActivity
import com.renvivex.swstclient.module.photo.activity.PhotoActivity
import com.renvivex.swstclient.util.MediaConverter
import com.thanosfisherman.wifiutils.WifiUtils
import com.welrinor.nfclib.callback.NfcReadCallback

class MainViewModel(private val app: Application) : AndroidViewModel(app), NetworkChangeCallback {
    /**
     * Receives the prepared DocumentListActivity intent for document shares, because this class
     * launches photo and AV screens itself but leaves documents to the caller; onCleared sets it
     * back to null.
     */
    var docListener: ((Intent) -> Unit)? = null

    /**
     * Posts either the Ethernet warning or the tag's SSID and password, but only after the
     * password has reached the clipboard.
     */
    val showDialogGuide = MutableLiveData<NfcInfo>()
    val signalLevel = MutableLiveData(TrafficNetworkStatus.Unknown)

    private var jumpIntentSave: Intent? = null
    private var parcelableSave: Parcelable? = null
    /**
     * Becomes true once a share has been dispatched, and from then on handleQuickShare returns at
     * once. It is reset to false when a share is saved for later or when reset() is called.
     */
    var isHandle = false

    fun connectedToServer() {
        // postValue lets these be called from any thread; observers get the value on the main
        // thread.
        signalLevel.postValue(TrafficNetworkStatus.Excellent)
    }

    fun disconnectFromServer() {
        signalLevel.postValue(TrafficNetworkStatus.Unknown)
    }

    fun handleNfcRead(intent: Intent, connectFragment: ConnectFragment) {
        // The tag is read asynchronously, and failures are only logged, so the UI gets no signal
        // for a failed read.
        val nfcApi = NfcApi.getScreenNfc()
        nfcApi.readNfc(intent, object : NfcReadCallback {
            override fun onFail(errorCode: NfcErrorCode?, message: String?) {
                Logger.log(TAG, "onFail: $errorCode $message")
            }

            override fun onSuccess(bean: NfcBean?) {
                Logger.log(TAG, "onSuccess: $bean")
                if (bean == null) return
                // A tag whose ssid is exactly "eth" only triggers the warning dialog; no
                // connection attempt follows.
                if (bean.ssid == "eth") {
                    showDialogGuide.postValue(NfcInfo(true, warnForEth = true))
                    return
                }
                // If the device is already on the tag's Wi-Fi, it connects straight to apIp and
                // port, passing 4 and true unchanged to connectTo.
                if (WifiUtils.withContext(app).isWifiConnected(bean.ssid)) {
                    Logger.log(TAG, "wifi already connected to ${bean.ssid}")
                    connectFragment.connectTo(bean.apIp, bean.port, 4, true)
                } else { // 没连上wifi
                    Logger.log(TAG, "wifi not connected to ${bean.ssid}")
                    // connectFragment decides whether the hotspot guide applies; when it says no,
                    // the read ends silently.
                    if (!connectFragment.shouldGuideToHotspot(bean)) {
                        Logger.log(TAG, "should not guide to hotspot connect")
                        return
                    }
                    val manager = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Show the guide once the password has been put on the clipboard
                    manager.addPrimaryClipChangedListener(object :
                        ClipboardManager.OnPrimaryClipChangedListener {
                        override fun onPrimaryClipChanged() {
                            Logger.log(TAG, "onPrimaryClipChanged===========")
                            showDialogGuide.postValue(
                                NfcInfo(
                                    true,
                                    bean.ssid,
                                    bean.password
                                )
                            )
                            manager.removePrimaryClipChangedListener(this)
                        }
                    })
                    manager.setPrimaryClip(ClipData.newPlainText("password", bean.password))

                }
            }
        })
    }

    /**
     * Replays a share saved while disconnected, using the connected branches of handleIntent with
     * the saved intent. An unrecognised parcelable does nothing and leaves the saved state in
     * place.
     */
    private fun continueJump(activity: Activity, jumpIntent: Intent, parcelable: Parcelable) {
        if (parcelable is PhotoEntity) {
            PhotoActivity.launchQuickShare(
                activity,
                jumpIntent,
                0,
                arrayListOf(MediaConverter.toPhoto(parcelable))
            )
            onHandleJump()
        } else if (parcelable is VideoEntity || parcelable is AudioEntity) {
            com.renvivex.swstclient.module.av.activity.AVActivity.startQuickShare(
                activity,
                MediaConverter.toMediaInfo(parcelable),
                jumpIntent
            )
            onHandleJump()
        } else if (parcelable is DocumentEntity) {
            docListener?.invoke(jumpIntent)
            onHandleJump()
        }
    }

    private fun handleIntent(activity: Activity, intent: Intent, isConnect: Boolean) {
        // A missing extra or an unknown type matches no branch, so nothing is launched and neither
        // isHandle nor the saved share changes.
        val parcelable = intent.getParcelableExtra<Parcelable>("key_share_entity")
        if (parcelable is PhotoEntity) {
            val jumpIntent = Intent(activity, PhotoActivity::class.java)
            setJumpIntent(intent, jumpIntent)
            if (isConnect) {
                PhotoActivity.launchQuickShare(
                    activity,
                    jumpIntent,
                    0,
                    arrayListOf(MediaConverter.toPhoto(parcelable))
                )
                onHandleJump()
            } else {
                // Saving overwrites any share saved earlier, so only the latest one is replayed
                // after connecting.
                parcelableSave = parcelable
                jumpIntentSave = jumpIntent
                isHandle = false
            }
        } else if (parcelable is VideoEntity || parcelable is AudioEntity) {
            val jumpIntent = Intent(activity, AVActivity::class.java)
            setJumpIntent(intent, jumpIntent)
            if (isConnect) {
                com.renvivex.swstclient.module.av.activity.AVActivity.startQuickShare(
                    activity,
                    MediaConverter.toMediaInfo(parcelable),
                    jumpIntent
                )
                onHandleJump()
            } else {
                parcelableSave = parcelable
                jumpIntentSave = jumpIntent
                isHandle = false
            }
        } else if (parcelable is DocumentEntity) {
            val jumpIntent = Intent(activity, DocumentListActivity::class.java)
            setJumpIntent(intent, jumpIntent)
            if (isConnect) {
                docListener?.invoke(jumpIntent)
                onHandleJump()
            } else {
                parcelableSave = parcelable
                jumpIntentSave = jumpIntent
                isHandle = false
            }
        }
    }

    /**
     * Called after every successful dispatch so the same share is not replayed and later calls
     * stop at the isHandle guard.
     */
    private fun onHandleJump() {
        isHandle = true
        jumpIntentSave = null
        parcelableSave = null
    }

    /**
     * Copies the incoming MIME type and data URI so the target screen receives the shared content.
     */
    private fun setJumpIntent(intent: Intent, jumpIntent: Intent) {
        val type = intent.type
        jumpIntent.type = type
        jumpIntent.setDataAndType(intent.data, type)
    }

    /**
     * When connected, a saved share takes priority over the intent passed in. For example, a photo
     * shared while disconnected is saved; the next call with isConnect true launches PhotoActivity
     * from the saved data, and later calls return until reset().
     */
    fun handleQuickShare(activity: Activity, intent: Intent, isConnect: Boolean) {
        if (isHandle)
            return
        if (isConnect) {
            val jumpIntent = jumpIntentSave
            val parcelable = parcelableSave
            // A share saved while disconnected is continued once connected
            if (jumpIntent != null && parcelable != null) {
                continueJump(activity, jumpIntent, parcelable)
                return
            }
        }
        handleIntent(activity, intent, isConnect)
    }

    override fun onCleared() {
        super.onCleared()
        docListener = null
    }

    /**
     * The incoming status replaces whatever connectedToServer or disconnectFromServer posted last.
     */
    override fun onNetworkChanged(trafficInfo: TrafficInfo) {
        Logger.log(TAG, "onNetworkChanged: $trafficInfo")
        signalLevel.postValue(trafficInfo.trafficStatus)
    }

    /**
     * Posts an action named "heartbeat_logic.register_network_monitor" on the EventBus, carrying
     * this view model as its parameter.
     */
    fun registerNetworkMonitor() {
        val eventBus = EventBus.getInstance()
        val action = HeartbeatAction<Any>("heartbeat_logic.register_network_monitor", null)
        action.setParams(this)
        eventBus.post(action)
    }

    /**
     * Clears the handled flag and any saved share, so the next handleQuickShare call processes its
     * intent again.
     */
    fun reset() {
        isHandle = false
        jumpIntentSave = null
        parcelableSave = null
    }

    companion object {
        private const val TAG = "MainViewModel"
    }
}
