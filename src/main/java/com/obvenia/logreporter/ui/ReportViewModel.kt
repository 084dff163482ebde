/*
 * Holds the current state as live data and exposes it read-only. As IReportListener, it turns the
 * Reporter's callbacks into state changes and keeps the last successful result. report,
 * cancelReport and reset are the calls a screen drives it with.
 */
package com.obvenia.logreporter.ui

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvenia.logreporter.IReportListener
import com.obvenia.logreporter.Issue
import com.obvenia.logreporter.ReportConfig
import com.obvenia.logreporter.ReportResult
import com.obvenia.logreporter.Reporter
import com.obvenia.logreporter.collector.ICollector
import com.obvenia.logreporter.error.ReportException
import com.obvenia.logreporter.executor.IShellExecutor

/**
 * Runs reports through the Reporter and tells their state: 2 ready, 3 collecting, 4 uploading,
 * 5 uploaded (lastUploadRet holds the feedback code), 6 failed.
 */
class ReportViewModel : ViewModel(), IReportListener {
    /**
     * Starts at ready. There is no constant for 4, which only testState can set.
     */
    private val reportState = MutableLiveData(STATE_READY)

    var lastUploadRet: ReportResult? = null
        private set

    fun getReportState(): LiveData<Int> = reportState

    fun setupReporter(config: ReportConfig, executor: IShellExecutor, collector: ICollector) {
        Reporter.init(config).shellExecutor(executor).addCollector(collector)
    }

    fun report(context: Context, issue: Issue) {
        // Set before the Reporter runs, so a ReportException thrown at once moves the state
        // straight on to failed.
        reportState.value = STATE_COLLECTING
        try {
            Reporter.getInstance().report(context, issue, this)
        } catch (e: ReportException) {
            onReportFailed(e.errCode, e.message)
        }
    }

    /**
     * Unlike reset, this keeps lastUploadRet from an earlier success.
     */
    fun cancelReport() {
        Reporter.getInstance().cancelReport()
        reportState.value = STATE_READY
    }

    fun reset() {
        lastUploadRet = null
        reportState.value = STATE_READY
    }

    fun testState(state: Int) {
        reportState.value = state
    }

    /**
     * LiveData.value may only be set on the main thread, so these callbacks must arrive there.
     */
    override fun onCollectFailed(throwable: Throwable) {
        Log.w(TAG, "collect failed", throwable)
        reportState.value = STATE_FAILED
    }

    override fun onReportFailed(code: Int, msg: String?) {
        Log.w(TAG, "report failed $code: $msg")
        reportState.value = STATE_FAILED
    }

    override fun onReportSuccess(result: ReportResult?) {
        lastUploadRet = result
        reportState.value = STATE_SUCCEEDED
    }

    /**
     * Leaves the state unchanged, for example still at collecting.
     */
    override fun onReportDuplicate() {
    }

    companion object {
        private const val TAG = "ReportViewModel"
        private const val STATE_READY = 2
        private const val STATE_COLLECTING = 3
        private const val STATE_SUCCEEDED = 5
        private const val STATE_FAILED = 6
    }
}
