/*
 * Singleton that gathers diagnostic files from a set of collectors into a save directory, zips
 * them and hands the archive to a report strategy for upload, sending outcomes to a weakly held
 * listener. A product code must be set through init before report is called. report checks the
 * preconditions and clears the save directory. onCollectInfo then runs every collector in parallel
 * on the io scheduler, and only when all of them finish does onUploadLog zip and upload on a new
 * thread. Results are delivered on the main thread. mCollectFlow and mReportDisposable together
 * mark a run in progress, and mCanceled stops a finished collection from going on to upload.
 * startScreenRecord and stopScreenRecord drive screenrecord through shell commands and restore the
 * pointer_location setting afterwards.
 */
package com.obvenia.logreporter

import android.content.Context
import android.text.TextUtils
import com.obvenia.logreporter.collector.AppInfoCollector
import com.obvenia.logreporter.collector.BufferLogCollector
import com.obvenia.logreporter.collector.BugReportCollector
import com.obvenia.logreporter.collector.CommonInfoCollector
import com.obvenia.logreporter.collector.ICollector
import com.obvenia.logreporter.collector.NetInfoCollector
import com.obvenia.logreporter.collector.ScreenCapCollector
import com.obvenia.logreporter.error.ReportException
import com.obvenia.logreporter.executor.IShellExecutor
import com.obvenia.logreporter.executor.ShellExecutors
import com.obvenia.logreporter.utils.FileUtils
import com.obvenia.logreporter.utils.NetworkUtils
import com.obvenia.logreporter.utils.ZipUtils
import io.reactivex.functions.Consumer
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

class Reporter private constructor() {

    companion object {
        /**
         * Created eagerly. Each init overload only swaps the config on this same instance, so
         * collectors added earlier are kept.
         */
        val sInstance: Reporter = Reporter()

        @JvmStatic
        fun getInstance(): Reporter = sInstance

        @JvmStatic
        fun init(productCode: String, appCode: String? = null): Reporter {
            sInstance.mConfig = ReportConfig.newInstance().appCode(appCode).productCode(productCode)
            return sInstance
        }

        @JvmStatic
        fun init(productCode: String): Reporter {
            sInstance.mConfig = ReportConfig.newInstance().productCode(productCode)
            return sInstance
        }

        @JvmStatic
        fun init(config: ReportConfig): Reporter {
            sInstance.mConfig = config
            return sInstance
        }

        @JvmStatic
        fun config(): ReportConfig {
            return sInstance.mConfig
        }

        @JvmStatic
        fun debuggable(): Boolean = sInstance.mConfig.mDebuggable

        const val DEFAULT_REPORT_STRATEGY = 0
    }

    private var mConfig = ReportConfig.newInstance()

    private var mCollectFlow: Disposable? = null
    private var mReportDisposable: Disposable? = null

    private val mDefaultCollector: MutableList<ICollector> = mutableListOf()
    private var mStrategy: IReportStrategy? = null
    private var mCanceled: Boolean = false

    private var mCurPointerLocation: String? = null

    /**
     * These two collectors sit at the front of every collector list, ahead of any added later.
     */
    init {
        addCollector(CommonInfoCollector.sInstance)
        addCollector(NetInfoCollector.sInstance)
    }

    /**
     * An empty or null product code throws code -1 straight to the caller of report, not to the
     * listener.
     */
    private fun checkIsValid() {
        if (TextUtils.isEmpty(mConfig.mProductCode)) {
            throw ReportException(-1, "Please config the product code first")
        }
    }

    /**
     * Builds a new list on each call. For example, with system info and screen capture enabled and
     * everything else off, the list is [CommonInfo, NetInfo, any added collectors, ScreenCap].
     * With system info off, no optional collector is added whatever the other flags say.
     */
    private fun getCollectors(): List<ICollector> {
        val collectors: MutableList<ICollector> = mutableListOf()
        collectors.addAll(mDefaultCollector)
        if (mConfig.mEnableSystemInfo) {
            if (mConfig.mEnableBugReport) {
                collectors.add(BugReportCollector.sInstance)
            }
            if (mConfig.mEnableScreenCap) {
                collectors.add(ScreenCapCollector.sInstance)
            }
            if (mConfig.mEnableBufferLog) {
                collectors.add(BufferLogCollector.sInstance)
            }
            if (mConfig.mEnableAppInfoLog) {
                collectors.add(AppInfoCollector.sInstance)
            }
        }
        return collectors
    }

    /**
     * A report counts as running while either handle is set; they are cleared together after
     * upload success or failure, after a failed collection and on cancel.
     */
    private fun isReporting() = mCollectFlow != null || mReportDisposable != null

    /**
     * Collectors run concurrently, so they finish in no fixed order. The first exception ends the
     * whole flow, clears mCollectFlow and calls onCollectFailed. Upload starts only from the
     * completion callback.
     */
    private fun onCollectInfo(context: Context, saveDir: String, issue: Issue?, listenerWeakRef: WeakReference<IReportListener>) {
        mCollectFlow = Flowable.fromIterable(getCollectors())
                .parallel()
                .runOn(Schedulers.io())
                .map { getter ->
                    getter.collect(context, saveDir)
                    // Each collector writes its output into saveDir as a side effect, so the
                    // emitted value is ignored by the empty onNext consumer.
                    getter
                }
                .sequential()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {  }, Consumer { throwable ->
                    mCollectFlow = null
                    listenerWeakRef.get()?.onCollectFailed(throwable)
                }) {
                    onUploadLog(saveDir, issue, listenerWeakRef)
                }
    }

    /**
     * Errors that are not ReportException reach the listener as code -999 with the throwable's
     * message.
     */
    private fun onUploadFailed(listenerWeakRef: WeakReference<IReportListener>, throwable: Throwable) {
        if (throwable is ReportException) {
            listenerWeakRef.get()?.onReportFailed(throwable.errCode, throwable.message)
        } else {
            listenerWeakRef.get()?.onReportFailed(-999, throwable.message)
        }
    }

    private fun onUploadLog(saveDir: String, issue: Issue?, listenerWeakRef: WeakReference<IReportListener>) {
        // A cancel that lands after collection has completed is caught here. cancelReport has
        // already cleared both handles, so nothing else needs resetting.
        if (mCanceled) {
            return
        }
        // mRootDir is non-null here because report calls getSaveDir, which fills it in, before
        // collection starts.
        mReportDisposable = Observable.create<File> { emitter ->
            emitter.onNext(zipLog(mConfig.mRootDir!!, saveDir, issue, listenerWeakRef))
            emitter.onComplete()
        }.subscribeOn(Schedulers.newThread())
                .map { file -> startUploadLog(issue, file) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Both handles are cleared on success and on failure, so isReporting lets the
                    // next report start.
                    mCollectFlow = null
                    mReportDisposable = null
                    listenerWeakRef.get()?.onReportSuccess(it)
                }, Consumer {
                    mCollectFlow = null
                    mReportDisposable = null
                    onUploadFailed(listenerWeakRef, it)
                })
    }

    /**
     * Falls back to the default strategy the first time an upload runs without one set.
     */
    private fun startUploadLog(issue: Issue?, file: File): ReportResult? {
        if (mStrategy == null) {
            mStrategy = DefaultReportStrategy.getInstance()
        }
        return mStrategy?.onReport(issue, file)
    }

    private fun zipLog(rootDir: String, saveDir: String, issue: Issue?, listenerWeakRef: WeakReference<IReportListener>): File {
        // zipLog runs before startUploadLog's fallback, so a first run with no strategy set is
        // named "logs.zip". The archive is written to rootDir, outside the report folder being
        // compressed. For example, rootDir "/data/user/0/app/files" gives
        // "/data/user/0/app/files/logs.zip".
        val fileName = mStrategy?.generateLogFileName(saveDir, issue) ?: "logs.zip"
        val filePath = rootDir + File.separator + fileName
        try {
            ZipUtils.compress(saveDir, filePath)
        } catch (e: Exception) {
            // Wrapped so onUploadFailed passes code -2 instead of -999.
            throw ReportException(-2, "zip failed: ${e.message}")
        }
        return File(filePath)
    }

    fun getAppCode() = mConfig.mAppCode ?: ""

    fun getCollectorSize() = mDefaultCollector.size

    fun getConfig(): ReportConfig = mConfig

    /**
     * A missing root dir defaults to the app's files dir and is stored back into the config. The
     * result always ends with a separator, for example "/data/user/0/app/files/report/".
     */
    fun getSaveDir(context: Context): String {
        if (TextUtils.isEmpty(mConfig.mRootDir)) {
            mConfig.mRootDir = context.filesDir.absolutePath
        }
        return mConfig.mRootDir + "/report" + File.separator
    }

    fun getProductCode() = mConfig.mProductCode ?: ""

    /**
     * Collectors already in the list are skipped, using equals, so each default runs once per
     * report.
     */
    fun addCollector(collector: ICollector): Reporter {
        if (!mDefaultCollector.contains(collector)) {
            mDefaultCollector.add(collector)
        }

        return this
    }

    fun shellExecutor(executor: IShellExecutor): Reporter {
        ShellExecutors.sInstance.setCurrentExecutor(executor)
        return this
    }

    fun setReportStrategy(strategy: IReportStrategy): Reporter {
        this.mStrategy = strategy
        return this
    }

    /**
     * Only DEFAULT_REPORT_STRATEGY (0) is accepted. Any other number throws
     * IllegalArgumentException.
     */
    fun setReportStrategy(strategy: Int): Reporter {
        when (strategy) {
            DEFAULT_REPORT_STRATEGY -> {
                mStrategy = DefaultReportStrategy.getInstance()
            }
            else -> {
                throw IllegalArgumentException("No strategy for $strategy")
            }
        }
        return this
    }

    fun report(context: Context, issue: Issue?, listener: IReportListener?) {
        // The weak reference keeps a pending report from holding the listener alive. If the
        // listener has been collected, its callbacks are simply skipped.
        val listenerWeakRef = WeakReference<IReportListener>(listener)
        checkIsValid()
        if (isReporting()) {
            listenerWeakRef.get()?.onReportDuplicate()
            return
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listenerWeakRef.get()?.onReportFailed(-101, "network unavailable")
            return
        }
        mCanceled = false
        // Collectors work on background threads, so they get the application context rather than
        // the caller's context.
        val applicationContext = context.applicationContext
        val saveDir = getSaveDir(context)
        // Clearing files from the previous run keeps the archive limited to this report's output.
        FileUtils.clear(saveDir)
        onCollectInfo(applicationContext, saveDir, issue, listenerWeakRef)
    }

    fun cancelReport() {
        mCanceled = true
        // mCollectFlow stays set until the upload finishes, so during upload this branch also
        // reaches mReportDisposable.
        mCollectFlow?.let { flow ->
            if (!flow.isDisposed()) {
                flow.dispose()
            }

            mReportDisposable?.let { disposable ->
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }
        }
        mCollectFlow = null
        mReportDisposable = null
    }

    fun destroy() {
        cancelReport()
        // The shell commands run even when no recording was started.
        stopScreenRecord()
    }

    fun startScreenRecord(context: Context) {
        if (!mConfig.mEnableSystemInfo) {
            return
        }
        val saveDir = getSaveDir(context)
        // The path is emitted in finally, so the stream completes even when a shell command
        // throws, and the exception is dropped.
        Observable.create<String> { emitter ->
            val saveFile = saveDir + "/screenRecord_" + System.currentTimeMillis() + ".mp4"
            try {
                // remember the current pointer_location setting so stopScreenRecord can restore it
                val execResult = ShellExecutors.sInstance.execForResult("settings get system pointer_location")
                mCurPointerLocation = execResult?.responseMsg
                val openPointerOrder = "settings put system pointer_location 1"
                ShellExecutors.sInstance.exec(openPointerOrder)
                val execOrder = "screenrecord --bugreport --size 1920x1080 $saveFile"
                ShellExecutors.sInstance.exec(execOrder)
            } catch (e: Exception) {
            } finally {
                emitter.onNext(saveFile)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    fun stopScreenRecord() {
        if (!mConfig.mEnableSystemInfo) {
            return
        }
        // The restore value falls back to 0 when the saved setting is empty or not an integer.
        var lastPointerLocation = 0
        if (!TextUtils.isEmpty(mCurPointerLocation)) {
            try {
                lastPointerLocation = mCurPointerLocation?.toInt() ?: 0
            } catch (e: Exception) {
            }
        }
        val restorePointerOrder = "settings put system pointer_location $lastPointerLocation"
        ShellExecutors.sInstance.exec(restorePointerOrder)

        // SIGINT stops screenrecord the same way Ctrl-C does, rather than killing it outright.
        val interruptOrder = "pkill -INT screenrecord"
        ShellExecutors.sInstance.exec(interruptOrder)
    }
}
