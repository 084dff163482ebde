/*
 * Lets the user pick a document, or takes one handed over as an Intent data URI, copies it into a
 * local cache directory, serves it from a local HTTP server and asks for an upload through the
 * event bus. onCreate builds the views, binds the connect-mode manager and gets the HTTP server,
 * then either processes the incoming URI or opens the picker. processUri copies the file on an I/O
 * thread and calls beginUpload, which starts the server and then either posts the upload request
 * at once or first asks for a relay address and connects a Venom client, whose connect callback
 * sends the request. The outcome comes back as bus events handled in registerObserver, and most of
 * those handlers end the activity. serverPath, fileHash, cancelled and fromIntent carry state
 * between these steps.
 */
package com.renvivex.swstclient.module.document.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.obvara.protocol.LcxServerResponse;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.activity.BaseActivity;
import com.renvivex.swstclient.module.base.api.connectmode.IConnectModeManager;
import com.renvivex.swstclient.module.base.api.http.IHttpServer;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.LifecycleObserver;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.ShareRequestEvent;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.FileDownloader;
import com.renvivex.swstclient.module.base.util.HashUtils;
import com.renvivex.swstclient.module.base.util.ImageCacheUtils;
import com.renvivex.swstclient.module.base.util.ScreenSetup;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.document.R;
import com.renvivex.swstclient.module.document.helper.DocumentHelper;
import com.renvivex.swstclient.module.document.logic.DocumentLogic;
import com.renvivex.swstclient.module.document.model.DocumentItem;
import com.renvivex.swstclient.module.document.model.DocumentUploadParams;
import com.renvivex.swstclient.module.document.view.RoundUploadProgressView;
import com.renvivex.venom.IVenomClientObserver;
import com.renvivex.venom.Venom;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import adapter.DocumentAdapter;
import app.AppHolder;
import io.reactivex.functions.Consumer;
import observer.ObserverHost;
import report.ConfigReporter;

/**
 * Reached through the router path below; the activity also receives cancel and close requests from
 * ObserverHost.
 */
@Route(path = "/document/documentListActivity")
public class DocumentListActivity extends BaseActivity implements View.OnClickListener, ObserverHost, LifecycleObserver {

    private StickyListHeadersListView documentList;
    private AnimationDrawable loadingAnimation;
    /**
     * Stays null until a non-empty list arrives, which is why onResume and the documents-updated
     * handler check it before use.
     */
    private DocumentAdapter adapter;
    /**
     * The value returned by startHttpServer, which is the file path without its first character,
     * sent as the path in the upload request.
     */
    private String serverPath;
    /**
     * Created only when the relay route is used (createVenomClient) and set back to null by
     * releaseVenom.
     */
    private Venom venom;
    /**
     * Client handle returned by Venom.createClient; every later start, stop and release call
     * passes it back.
     */
    private ByteBuffer clientBuffer;
    private DocumentLogic documentLogic;

    private IConnectModeManager connectModeManager = AppHolder.getConnectModeManager();

    /**
     * Full-screen progress overlay; its touch listener consumes touches so the list behind it
     * cannot be used during an upload.
     */
    private View uploadProgressLayout;
    private RoundUploadProgressView roundUploadProgressView;
    //文档服务ID
    private static final String SERVER_TAG = DocumentListActivity.class.getName() + "/server";

    /**
     * Request code passed to the document picker and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_DOCUMENT = 102;
    private IHttpServer httpServer;
    /**
     * Set in beginUpload and read in sendUploadRequest, which may run later from the Venom connect
     * callback.
     */
    private String fileHash;
    /**
     * Volatile so the value is current on whatever thread reads it; set true by stopUpload and
     * back to false on success, it suppresses the failure toast and keeps the overlay hidden when
     * the server accepts.
     */
    private volatile boolean cancelled;
    /**
     * Holds every bus subscription made in registerObserver so removeObserver can drop them
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True when the activity was started with a data URI; it skips the picker and turns on the
     * result statistics events.
     */
    private boolean fromIntent = false;

    /**
     * Taken from the launching Intent, so it is only set on the Intent path and otherwise stays
     * null in result events.
     */
    private String mimeType;

    // ------------------------------------------------------------------------------------------------------------
    //     生命周期相关的方法
    // ------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        // Views must exist before handleIntent, because that method may already show
        // uploadProgressLayout.
        initViews();
        // The loading animation keeps running until the documents-loaded event stops it.
        loadingAnimation = (AnimationDrawable) findViewById(R.id.file_loading_view).getBackground();
        loadingAnimation.start();

        initLogic();

        connectModeManager.bindActivity(this);

        // The server is looked up by SERVER_TAG so finish can stop the same instance through the
        // factory.
        httpServer = AppHolder.getHttpServerFactory().getServer(SERVER_TAG);

        handleIntent();

        // handleIntent sets fromIntent first; the picker or the permission request is only needed
        // when no document was handed in.
        if (!fromIntent) {
            requestPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below Android Q the list is redrawn on every resume; the adapter is null until the first
        // non-empty list arrives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_doc_top_bar);
    }

    /**
     * 初始化逻辑
     */
    private void initLogic() {
        documentLogic = new DocumentLogic();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            fromIntent = true;
            mimeType = intent.getType();

            // The overlay is shown before the mode switch only when the manager is not yet
            // running.
            if (!connectModeManager.isRunning()) {
                uploadProgressLayout.setVisibility(View.VISIBLE);
            }
            connectModeManager.switchMode(this, false);

            //保存传入的文档并开始上传
            processUri(uri);

            // processUri returns at once because the copy runs on an I/O thread, so this call
            // happens before the copy finishes.
            ScreenSetup.init();
        }
    }

    /**
     * 初始化
     */
    private void createVenomClient() {
        // Reuses an existing Venom instance, but a new client handle is created on every call and
        // replaces clientBuffer.
        if (venom == null) {
            Logger.info(tag, "create Venom");
            venom = new Venom();
        }
        clientBuffer = venom.createClient();
        venom.setClientObserver(clientBuffer, new IVenomClientObserver() {
            @Override
            public void onConnectStateCallback(boolean result) {
                Logger.info(tag, "onConnectStateCallback: " + result);
                // Only a successful connection sends the upload request; a false result is only
                // logged.
                if (result) {
                    // 连接成功
                    sendUploadRequest();
                }
            }
        });
    }

    private void initViews() {
        findViewById(R.id.back_imageView).setOnClickListener(this);

        documentList = findViewById(R.id.document_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //disable自动填充
            documentList.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        uploadProgressLayout = findViewById(R.id.upload_progress_view);
        uploadProgressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay.
                return true;
            }
        });
        roundUploadProgressView = findViewById(R.id.round_upload_progress_view);
        View cancelUploadingButton = findViewById(R.id.cancel_uploading_button);
        cancelUploadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopUpload();
                StatisticsUtil.onEvent("client_document_cancel");
            }
        });
    }

    /**
     * Takes the text after the last dot of the server version: "1.2.4600" gives 4600, which is
     * above 4514 and counts as newer, while "1.2.4514" does not. Without a dot the whole string is
     * parsed. Text that is not a number counts as newer only when it equals "debug", as in
     * "1.0.debug".
     */
    private boolean isNewerBuild() {
        String serverVersion = AppConfig.getInstance().getServerVersion();
        int index = serverVersion.lastIndexOf(".");
        String finalCode = serverVersion.substring(index + 1);
        Logger.info(tag, "finalCode: " + finalCode);
        boolean isNewer;
        try {
            int code = Integer.parseInt(finalCode);
            //版本号大于 4514 视为新版本
            int currentBuild = 4514;
            isNewer = code > currentBuild;
        } catch (Exception e) {
            isNewer = finalCode.equals("debug");
        }

        return isNewer;
    }

    /**
     * Runs on the I/O thread from processUri; any exception thrown here, such as the one for an
     * empty MIME type, reaches onCopyFailed on the main thread.
     */
    private void copyDocument(Uri uri) throws Exception {
        ContentResolver resolver = getContentResolver();
        String mineType = resolver.getType(uri);
        Logger.info(tag, "mineType: " + mineType);
        if (TextUtils.isEmpty(mineType)) {
            throw new IllegalArgumentException("empty file mineType, just return");
        }
        String suffix = DocumentHelper.getInstance().getSuffix(mineType);
        Logger.info(tag, "suffix: " + suffix);
        // The name is a hash of the URI string plus a suffix chosen from the MIME type, so sharing
        // the same URI again maps to the same cached file.
        File targetFile = new File(DeviceUtils.getDocumentDir(),
            HashUtils.hash(uri.toString()) + "." + suffix);
        Logger.info(tag, "targetFile: " + targetFile);

        // Check if file already exists in document cache directory
        File documentDir = new File(DeviceUtils.getDocumentDir());
        File[] files = documentDir.listFiles();
        // If an entry with the same name is already in the cache directory, that existing File
        // object becomes the target.
        for (File file : files) {
            if (file.getName().equals(targetFile.getName())) {
                targetFile = file;
                break;
            }
        }
        // Trimming runs before the existence check, so whether the copy below happens depends on
        // what is left in the directory after trimming.
        ImageCacheUtils.getInstance().trimCache(documentDir, ImageCacheUtils.DEFAULT_STRATEGY, targetFile);

        if (!targetFile.exists()) {
            // Copies only when no cached copy exists; otherwise the cached file is uploaded as it
            // is.
            FileDownloader.copyToFile(uri, targetFile.getAbsolutePath());
        }

        StatisticsUtil.onEvent("client_mirror_document");

        // The upload starts from this I/O thread, using the hash computed from the cached file.
        beginUpload(targetFile.getAbsolutePath(), FileDownloader.computeHash(targetFile));
    }

    /**
     * 上报投屏结果，对外部投屏。
     */
    private void sendResultEvent(String value) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("result_str", value);
        result.put("file_format", mimeType);
        StatisticsUtil.onEvent("app_fast_mirror_result", result);
    }

    /**
     * onNext needs no work of its own, because copyDocument already started the upload inside
     * doOnNext.
     */
    private static void doNothing(Uri uri) throws Exception {

    }

    /**
     * The document could not be copied, so no upload follows: the failure is reported for a
     * shared document and the waiting mode and the progress overlay are closed.
     */
    private void onCopyFailed(Throwable throwable) throws Exception {
        // Runs on the main thread because of observeOn in processUri, so the view can be changed
        // directly here.
        Logger.error(tag, "catch exception\n" + throwable);
        if (fromIntent) {
            sendResultEvent("Failure");
        }
        connectModeManager.initMode(this);
        uploadProgressLayout.setVisibility(View.GONE);
    }

    @SuppressLint("CheckResult")
    private void processUri(Uri uri) {
        Logger.info(tag, "save file uri: " + uri);
        // Copying and beginUpload run on the I/O scheduler; only the final success or error
        // callback is switched to the main thread.
        Observable.just(uri)
            .subscribeOn(Schedulers.io())
            .doOnNext(this::copyDocument)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DocumentListActivity::doNothing, this::onCopyFailed);
    }

    private void stopUpload() {
        stopVenom();

        // Set before the cancel events are posted, so a failure event that arrives afterwards
        // shows no toast.
        cancelled = true;

        // The ACTION_UPLOAD_CANCELLED handler in registerObserver resets the mode, hides the
        // overlay and finishes the activity.
        EventBus.getInstance().post(new ActionEvent<>(ActionEvent.ACTION_UPLOAD_CANCELLED));
        if (null != httpServer) {
            httpServer.stopServer();
        }
        EventBus.getInstance().post(new ShareRequestEvent<>("FileUploadLogic.action_cancel"));
    }

    /**
     * Called from the HTTP server's progress listener, possibly off the main thread, so the update
     * is posted to the UI thread; it is skipped once the activity is finishing.
     */
    private void showProgress(int progress) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> applyProgress(progress));
    }

    private void applyProgress(int progress) {
        roundUploadProgressView.setProgress(progress);
    }

    private void openDocument(String path) {
        // An empty path means there is nothing to open; the failure handler passes arg2 here,
        // which may be empty.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AppHolder.getDocumentOpener().openDocument(this, path, null);
    }

    private void requestPermission() {
        //Android 9 以上或 ChromeOS 直接打开文档选择器，否则先请求存储权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || DeviceUtils.isChromeOs(this)) {
            DocumentHelper.getInstance().openDocumentPicker(this, REQUEST_CODE_DOCUMENT);
        } else {
            EventBus.getInstance().post(new ActionEvent<>(ActionEvent.ACTION_REQUEST_STORAGE_PERMISSION));
        }
    }

    private void startServer() {
        try {
            httpServer.start();
        } catch (IOException e) {
            // An IOException is only printed, so beginUpload goes on and sends the request as if
            // the server had started.
            e.printStackTrace();
        }
    }

    /**
     * Stops any earlier server, binds the file under its own name (the text after the last '/')
     * and forwards progress percentages to the ring view. For "/data/docs/a.pdf" the bound name is
     * "a.pdf" and the returned path is "data/docs/a.pdf".
     */
    private String startHttpServer(String path) {
        httpServer.stopServer();
        httpServer.bindPlayObject(path, path.substring(path.lastIndexOf('/') + 1), 4);
        httpServer.setProgressListener(new IHttpServer.IHttpServerProgressListener() {
            @Override
            public void onProgress(int percent) {
                showProgress(percent);
            }
        });
        startServer();
        Logger.info(tag, "start server: " + HashUtils.toHex(DeviceUtils.getCachedConnectionInfoIp()) + ":" + httpServer.getListeningPort() + path);
        return path.substring(1);
    }

    @Override
    public void onCancelRequest() {
        stopUpload();
        StatisticsUtil.onEvent("client_document_cancel_request");
        if (fromIntent) {
            sendResultEvent("Cancel");//from Intent 用户进行取消操作
        }
    }

    @Override
    public void onCloseRequest() {
        // Same version check as requestPermission: above Android P or on ChromeOS the activity
        // closes; otherwise only the relay client is stopped and the activity stays open.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || DeviceUtils.isChromeOs(this)) {
            finish();
        } else {
            stopVenom();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_imageView) {
            StatisticsUtil.onEvent("client_document_back");

            // Above Android P or on ChromeOS, the back button also cancels a running upload before
            // finishing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || DeviceUtils.isChromeOs(this)) {
                onCancelRequest();
            }

            finish();
        }
    }

    @Override
    public void finish() {
        // Subscriptions are dropped first, so no bus handler runs after httpServer is set to null
        // below.
        removeObserver();

        resetConnectMode();

        AppHolder.getHttpServerFactory().stopServer(SERVER_TAG);
        httpServer = null;

        releaseVenom();

        // super.finish comes before releaseLogic, so the logic observer is removed last.
        super.finish();

        releaseLogic();
    }

    /**
     * Stops and releases the client, then drops the instance, so the next createVenomClient builds
     * a new Venom.
     */
    private void releaseVenom() {
        Logger.info(tag, "releaseVenom");
        if (venom != null) {
            venom.stopClient(clientBuffer);
            venom.releaseClient(clientBuffer);
            venom = null;
        }
    }

    /**
     * Only stops the client; the instance and its handle stay, and releaseVenom frees them later.
     */
    private void stopVenom() {
        Logger.info(tag, "stopVenom");
        if (venom != null) {
            venom.stopClient(clientBuffer);
        }
    }

    private void releaseLogic() {
        if (documentLogic != null) {
            documentLogic.removeObserver();
            documentLogic = null;
        }
    }

    private void resetConnectMode() {
        connectModeManager.reset();
    }

    /**
     * Called from the I/O thread after a copy or from the action_upload handler. With the relay
     * enabled, it asks for a relay address and returns unless the client shares a network with the
     * server and isNewerBuild is true; for example, same network with version "x.4600" uploads
     * directly, but "x.4500" goes through the relay. With the relay disabled it always uploads
     * directly.
     */
    private void beginUpload(String path, String hash) {
        serverPath = startHttpServer(path);
        fileHash = hash;

        boolean isInSameNetworkWithServer = AppConfig.getInstance().isInSameNetworkWithServer();
        Logger.info(tag, "isInSameNetworkWithServer: " + isInSameNetworkWithServer);
        if (AppConfig.getInstance().isLcxEnabled()) {
            if (!isInSameNetworkWithServer || !isNewerBuild()) {
                //保证Client和Server能ping通时，不使用venom
                EventBus.getInstance().post(new ShareRequestEvent<>("FileUploadLogic.action_request_lcx_ip"));
                return;
            }
        }
        sendUploadRequest();
    }

    private void sendUploadRequest() {
        // The port is read from httpServer at send time, so the server must already be started by
        // startHttpServer.
        DocumentUploadParams params = new DocumentUploadParams();
        params.setPath(serverPath);
        params.setPort(httpServer.getListeningPort());
        params.setFileType(1);
        params.setHash(fileHash);

        ShareRequestEvent<DocumentUploadParams> event = new ShareRequestEvent<>("FileUploadLogic.action_request_upload");
        event.setParams(params);
        EventBus.getInstance().post(event);
    }

    /**
     * The response carries the relay IP and port; the client connects with its own IP in hex and
     * the local server port, and its connect callback sends the upload request.
     */
    private void onResponseLcxIp(LcxServerResponse response) {
        Logger.info(tag, "onResponseLcxIp: " + response.toString());
        createVenomClient();
        int clientIp = DeviceUtils.getCachedConnectionInfoIp();
        String hexClientIp = HashUtils.toHex(clientIp);
        venom.startClient(clientBuffer, response.getLcxServerIp(), response.getLcxServerPort(), hexClientIp, httpServer.getListeningPort(), 5000);
    }

    @Override
    protected boolean needCheckConnection() {
        // Returning false turns off the connection check of the base activity for this screen.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(tag, "onActivityResult====requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        // Only a successful pick with this request code continues; a cancelled picker or any other
        // result falls through to the simulated back click, which finishes the activity.
        if (requestCode == REQUEST_CODE_DOCUMENT && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            //如果没有连接，需要先弹出进度条的UI布局
            if (!connectModeManager.isRunning()) {
                uploadProgressLayout.setVisibility(View.VISIBLE);
            }
            connectModeManager.switchMode(this, false);

            processUri(uri);
        } else {
            //未选择文件时模拟点击返回按钮
            findViewById(R.id.back_imageView).performClick();
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    //     数据更新后的界面展示
    // ------------------------------------------------------------------------------------------------------------

    private void renderDocumentList(List<DocumentItem> documentList) {
        if (documentList.isEmpty()) {
            this.documentList.setVisibility(View.GONE);
            findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
        } else {
            adapter = new DocumentAdapter(documentList, this);
            this.documentList.setAdapter(adapter);
        }
    }


    // ------------------------------------------------------------------------------------------------------------
    //     数据订阅
    // ------------------------------------------------------------------------------------------------------------

    /**
     * 注册需要监听的数据更新事件
     */
    @Override
    public void registerObserver() {
        // Each subscription below is added to disposables, so removeObserver drops them all at
        // once.
        super.registerObserver();
        //文档列表数据
        Disposable disposable = EventBus.observable(ActionEvent.class,
            ActionEvent.ACTION_DOCUMENTS_LOADED)
            .subscribe(
                new Consumer<ActionEvent>() {
                    @Override
                    public void accept(ActionEvent event) throws Exception {
                        List<DocumentItem> documentList = (List<DocumentItem>) event.getParams();
                        // The first loaded list ends the loading state before it is rendered.
                        findViewById(R.id.file_loading_layout).setVisibility(View.GONE);
                        loadingAnimation.stop();
                        DocumentListActivity.this.renderDocumentList(documentList);
                    }
                });
        disposables.add(disposable);

        disposable = EventBus.observable(ActionEvent.class,
            ActionEvent.ACTION_START_SHARE)
            .subscribe(
                new Consumer<ActionEvent>() {
                    @Override
                    public void accept(ActionEvent event) throws Exception {
                        // Same rule as in handleIntent: the overlay is shown only if the connect
                        // mode is not already running.
                        if (!connectModeManager.isRunning()) {
                            uploadProgressLayout.setVisibility(View.VISIBLE);
                        }
                        connectModeManager.switchMode(DocumentListActivity.this, false);
                    }
                });
        disposables.add(disposable);

        disposable = EventBus.observable(ActionEvent.class,
            ActionEvent.ACTION_UPLOAD_CANCELLED)
            .subscribe(
                new Consumer<ActionEvent>() {
                    @Override
                    public void accept(ActionEvent event) throws Exception {
                        connectModeManager.initMode(DocumentListActivity.this);
                        uploadProgressLayout.setVisibility(View.GONE);
                        finish();
                    }
                });
        disposables.add(disposable);

        disposable = EventBus.observable(ActionEvent.class,
            ActionEvent.ACTION_DOCUMENTS_UPDATED)
            .subscribe(
                new Consumer<ActionEvent>() {
                    @Override
                    public void accept(ActionEvent event) throws Exception {
                        List<DocumentItem> list = (List<DocumentItem>) event.getParams();

                        // Unlike renderDocumentList, this reuses an existing adapter and also
                        // restores the list's visibility, which an earlier empty list may have
                        // hidden.
                        if (list.isEmpty()) {
                            documentList.setVisibility(View.GONE);
                            findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                        } else {
                            if (adapter == null) {
                                adapter = new DocumentAdapter(list, DocumentListActivity.this);
                                documentList.setAdapter(adapter);
                            } else {
                                adapter.updateData(list);
                            }
                            documentList.setVisibility(View.VISIBLE);
                            findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
                        }
                    }
                });
        disposables.add(disposable);


        disposable = EventBus.observable(ShareRequestEvent.class,
            "FileUploadLogic.action_upload")
            .subscribe(
                EventBus.paramsConsumer(new Consumer<ShareRequestEvent<DocumentUploadParams>>() {
                    @Override
                    public void accept(ShareRequestEvent<DocumentUploadParams> event) throws Exception {
                        // Uploads the path and hash carried in the event params.
                        beginUpload(event.getParams().getPath(), event.getParams().getHash());
                    }
                }));
        disposables.add(disposable);

        disposable = EventBus.observable(ShareRequestEvent.class,
            "FileUploadLogic.action_success")
            .subscribe(
                new Consumer<ShareRequestEvent>() {
                    @Override
                    public void accept(ShareRequestEvent event) throws Exception {
                        // Success stops the server, reports mode 3 only when it is supported,
                        // clears cancelled and closes the activity.
                        if (fromIntent) {
                            sendResultEvent("Success");
                        }
                        httpServer.stopServer();
                        if (AppHolder.getConnectModeManager().isModeSupported(3)) {
                            ConfigReporter.report(3, AppConfig.getInstance().getServerVersion());
                        }
                        uploadProgressLayout.setVisibility(View.GONE);
                        cancelled = false;
                        finish();
                    }
                });
        disposables.add(disposable);

        disposable = EventBus.observable(ShareRequestEvent.class,
            "FileUploadLogic.action_failed")
            .subscribe(
                new Consumer<ShareRequestEvent>() {
                    @Override
                    public void accept(ShareRequestEvent event) throws Exception {
                        if (fromIntent) {
                            sendResultEvent("Failure");
                        }
                        httpServer.stopServer();
                        uploadProgressLayout.setVisibility(View.GONE);
                        // The toast appears only for an upload that was not cancelled and has no
                        // path in arg2; when arg2 holds a path, openDocument opens it instead.
                        if (!cancelled && TextUtils.isEmpty(event.getArg2())) {
                            ToastUtils.show(DocumentListActivity.this, R.string.screen_failed, Toast.LENGTH_SHORT);
                            StatisticsUtil.onEvent("client_document_failure");
                        }
                        connectModeManager.initMode(DocumentListActivity.this);
                        openDocument(event.getArg2());
                    }
                });
        disposables.add(disposable);

        disposable = EventBus.observable(ShareRequestEvent.class,
            "FileUploadLogic.action_server_deny")
            .subscribe(
                new Consumer<ShareRequestEvent>() {
                    @Override
                    public void accept(ShareRequestEvent event) throws Exception {
                        // A denial stops serving the file and closes the overlay, then
                        // reinitialises and reapplies the connect mode.
                        httpServer.stopServer();
                        uploadProgressLayout.setVisibility(View.GONE);
                        connectModeManager.initMode(DocumentListActivity.this);
                        connectModeManager.applyMode(DocumentListActivity.this, false);
                    }
                });
        disposables.add(disposable);

        disposable = EventBus.observable(ShareRequestEvent.class,
            "FileUploadLogic.action_server_accept")
            .subscribe(
                new Consumer<ShareRequestEvent>() {
                    @Override
                    public void accept(ShareRequestEvent event) throws Exception {
                        // The overlay is shown again only while the mode runs and the user has not
                        // cancelled.
                        if (connectModeManager.isRunning() && !cancelled) {
                            uploadProgressLayout.setVisibility(View.VISIBLE);
                        }
                        connectModeManager.initMode(DocumentListActivity.this);
                    }
                });
        disposables.add(disposable);

        disposable = EventBus.observable(ShareRequestEvent.class,
            "FileUploadLogic.action_response_lcx_ip")
            .subscribe(
                new Consumer<ShareRequestEvent>() {
                    @Override
                    public void accept(ShareRequestEvent event) throws Exception {
                        // The params are cast to LcxServerResponse and start the Venom route.
                        onResponseLcxIp((LcxServerResponse) event.getParams());
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void removeObserver() {
        super.removeObserver();
        // clear disposes every subscription but leaves the container usable for a later
        // registerObserver.
        disposables.clear();
    }

    // ------------------------------------------------------------------------------------------------------------
    //     命令连接
    // ------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCommandLinkReconnection() {
        // A reconnection of the command link closes the screen and releases everything through
        // finish.
        Logger.info(tag, "onCommandLinkReconnection====");
        finish();
    }

    // ------------------------------------------------------------------------------------------------------------
    //     流水统计
    // ------------------------------------------------------------------------------------------------------------

    @Override
    protected void onBackStatistics() {
        // Records the same event as the back button in onClick.
        StatisticsUtil.onEvent("client_document_back");
    }

}
