/*
 * Shows a dialog that leads the user to power-saving settings. startPowerSaveIntent returns early
 * on a persisted flag, read once, or an in-memory flag. Otherwise it prefers the first OEM
 * settings intent that resolves to an activity. If none resolves, on Android M and later it asks
 * for exemption from battery optimizations, but only when the app is not already exempt.
 * Cancelling either dialog or launching the system request sets the in-memory flag; confirming the
 * OEM dialog clears the persisted flag instead.
 */
package com.renvivex.swstclient.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import app.AppHolder
import com.talretec.libdatastore.LocalDataManager
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.R
import com.renvivex.swstclient.module.base.util.IntentUtils
import com.renvivex.swstclient.module.base.view.CustomDialog

@SuppressLint("BatteryLife")
object PowerSaveManager {

    private const val TAG = "PowerSaveManager"

    private const val KEY_SHOW_POWER_SAVE_GUIDE = "key_show_power_save_guide"

    /**
     * Lazy, so the stored value is read only once per process; a later write of false takes effect
     * only on the next process start. It defaults to true, so a fresh install shows the guide.
     */
    private val shouldShowPowerSaverGuide: Boolean by lazy {
        LocalDataManager.read(KEY_SHOW_POWER_SAVE_GUIDE, true)
    }

    /**
     * As declared empty, the filter below yields no tasks, and every call goes to the
     * battery-optimization branch.
     */
    private val OEM_SAVER_INTENT = arrayOf<Intent>()

    /**
     * Kept in memory only, so it resets when the process restarts; it stops repeat dialogs within
     * one run.
     */
    private var alreadyShowedGuideTip: Boolean = false

    @JvmStatic
    fun startPowerSaveIntent(context: Context) {
        if (!shouldShowPowerSaverGuide || alreadyShowedGuideTip) {
            return
        }

        //有OEM优化设置，优先走这里
        val newTasks = OEM_SAVER_INTENT.filter {
            // Keeps only intents that some activity can handle, so newTasks[0] has a target to
            // start.
            context.packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null
        }
        if (!newTasks.isEmpty()) {
            CustomDialog.CustomDialogBuilder(context)
                .setTitle("save power")
                .setMessage("save power settings")
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog?.cancel() }
                .setPositiveButton(AppHolder.getInstance().context.getString(R.string.go_settings_open)) { _, _ ->
                    context.startActivity(newTasks[0])
                    LocalDataManager.write(KEY_SHOW_POWER_SAVE_GUIDE, false)
                }
                .setOnCancelListener { alreadyShowedGuideTip = true }
                .create().show()
        } else {
            // isIgnoringBatteryOptimizations exists from API 23; older devices get no dialog at
            // all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.packageName)
                Logger.debug(TAG, "isIgnoringBatteryOptimizations: $isIgnoring")
                if (!isIgnoring) {
                    CustomDialog.CustomDialogBuilder(context)
                        .setTitle(context.getString(R.string.power_save_tips_title))
                        .setMessage(context.getString(R.string.power_save_tips_content))
                        .setNegativeButton(R.string.cancel) { dialog, _ -> dialog?.cancel() }
                        .setPositiveButton(AppHolder.getInstance().context.getString(R.string.go_settings_open)) { _, _ ->
                            startBatteryOptimizationSetting(context)
                        }
                        .setOnCancelListener { alreadyShowedGuideTip = true }
                        .create().show()
                }
            }
        }
    }

    private fun startBatteryOptimizationSetting(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        intent.data = Uri.parse("package:" + context.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        IntentUtils.startActivitySafely(context, intent)
        // Marks the guide as shown for this process so later calls return early; the persisted
        // flag is left unchanged here.
        alreadyShowedGuideTip = true
    }

}
