/*
 * Plays one audio or video item on a remote player by serving it from a local HTTP server, and
 * shows playback controls for it. The start or startQuickShare helpers post the item on the
 * EventBus and pass it in the launch intent. onCreate either binds the item at once or, for items
 * that need a transcode, first runs startMediaProcessing on an I/O thread and calls initOperation
 * when that completes. initOperation binds the server, starts it and asks for transmission; after
 * that the screen talks to AvLogic only through DataAction posts and the replies handled in
 * registerObserver. Play state and progress are kept in AvLogic's static fields, so a later
 * instance can restore them.
 */
package com.renvivex.swstclient.module.av.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.AppHolder;

import com.renvivex.obvara.protocol.LcxServerResponse;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.av.R;
import com.renvivex.swstclient.module.av.logic.AvLogic;
import com.renvivex.swstclient.module.av.model.MediaInfo;
import com.renvivex.swstclient.module.av.model.VideoInfo;
import com.renvivex.swstclient.module.av.util.TranscodeUtils;
import com.renvivex.swstclient.module.base.activity.GrabableBaseActivity;
import com.renvivex.swstclient.module.base.api.http.IHttpServer;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.Action;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.base.component.action.DataAction;
import com.renvivex.swstclient.module.base.model.ModelStore;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.FileDownloader;
import com.renvivex.swstclient.module.base.util.HashUtils;
import com.renvivex.swstclient.module.base.util.ImageCacheUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.TimeUtil;

import io.reactivex.functions.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import appcore.ExitCallback;

import observer.ObserverHost;

public class AVActivity extends GrabableBaseActivity implements View.OnClickListener, ExitCallback, ObserverHost {
    private static final String TAG = "AVActivity";

    /**
     * Set by playFinished when the user leaves while the remote keeps playing, and reported to the
     * caller through startActivityForResult.
     */
    public static final int RESULT_PLAYING = 1;

    private static final int NO_RESULT = -1;
    private static final int RESULT_OK_CODE = 1;

    /**
     * Created lazily by start and startQuickShare. onDestroy clears it unless returnToPlaying is
     * set, so it outlives this screen only after a playFinished exit.
     */
    public static AvLogic sharedLogic = null;

    private static final String DEFAULT_TIME = "00:00:00";
    /**
     * The only message code progressHandler receives; arg1 carries the number formatted into
     * transmittingText.
     */
    private static final int MSG_PROGRESS = 1;

    /**
     * Stored as the tag of controlImageView. STATE_PLAYING goes with the play icon and pause text,
     * and onControlClick reads the tag to choose which action to post.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;

    private static final String KEY_AV_INFO = "key_av_info";
    private static final String KEY_QUICK_SHARE = "key_quick_share";
    private static final String KEY_QUICK_SHARE_TYPE = "key_quick_share_type";

    private static final int REQUEST_TRANSCODE = 2;

    private ImageView backImageView;
    private TextView titleTextView;
    private TextView stateTextView;
    private TextView nameTextView;
    private TextView exitTextView;
    private ImageView controlImageView;
    private ImageView volumeDownImageView;
    private ImageView volumeUpImageView;
    private SeekBar seekBar;

    private TextView currentPositionTextView;
    private TextView durationTextView;

    /**
     * Set after the user releases the seek bar and cleared by a successful seek response or
     * resetState. While it is true, updateProgress ignores remote play times so the bar does not
     * jump back to the old position.
     */
    private boolean isSeeking;
    private int progress;
    private String transmittingText;
    private Dialog tipDialog;
    /**
     * Kept so exitActivity can stop a copy or transcode that is still running.
     */
    private Disposable copySubscription;
    private Future<Void> transcodeFuture;

    // 是否已捕获传输成功
    private boolean isTransmitting = false;
    private boolean isCopied = false;

    /**
     * True only through playFinished; releaseAndFinish sets it back to false. onDestroy reads it
     * to decide whether sharedLogic survives.
     */
    private boolean returnToPlaying;
    private MediaInfo mediaInfo;
    private IHttpServer httpServer;

    /**
     * Last seek bar position, in the same units as mediaInfo.getDuration() because the bar's max
     * is that duration.
     */
    private int currentProgress;

    private boolean isQuickShare;
    private String quickShareType;

    /**
     * Bound to the main looper so copy and transcode callbacks on worker threads can update
     * stateTextView. Messages run only after onCreate returns on the main thread, and
     * transmittingText is set by then.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            stateTextView.setText(String.format(transmittingText, msg.arg1));
        }
    };

    // 绑定的文件路径为空时交由 connectionHelper 处理
    private void checkBindFile() {
        if (httpServer.getBindFilePath() == null) {
            connectionHelper.onUnbound(this, false);
        }
    }

    /**
     * An IOException is only printed; initOperation still goes on to set the stopped state and
     * request transmission.
     */
    private void startServer() {
        try {
            httpServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 用于直接绑定播放对象
    private void initOperation() {
        checkBindFile();
        // Reopening the screen for the item the live server already serves does not rebind it; the
        // UI is rebuilt from AvLogic's static state instead.
        if (httpServer.getBindFilePath() != null
                && httpServer.isAlive()
                && httpServer.getBindFilePath().equals(mediaInfo.getPath())) {
            isTransmitting = true;
            restoreState();
        } else {
            // Otherwise the old binding is stopped first. Direct items are bound with
            // bindPlayObjectWithoutPath; processed ones are bound with bindPlayObject, using the
            // destination path that prepareDestFile wrote into mediaInfo.
            unbindPlayObject();
            if (isDirectPlay()) {
                httpServer.bindPlayObjectWithoutPath(mediaInfo, mediaInfo.getType());
            } else {
                httpServer.bindPlayObject(mediaInfo, mediaInfo.getType());
            }
            startServer();
            setStoppedState();

            // The URL is built only for the log line, with the device IP passed through
            // HashUtils.hash first.
            String url = HashUtils.hash(DeviceUtils.intToIp(DeviceUtils.getCachedConnectionInfoIp()))
                    + ":" + httpServer.getListeningPort() + mediaInfo.getPath();
            Logger.info(TAG, "initOperation media setup url: " + url);
            checkNetworkAndStart();
        }
        // 上报媒体操作
        reportEvent("client_mirror_media_video", "client_mirror_media_audio");
    }

    /**
     * Trace for playState 1 (set by command 109): it is reset to 0, setPlayingUi then makes it 2
     * and fills the bar, and the second check now runs resumeUi, which moves the bar to
     * AvLogic.playProgress. State 2 goes straight to resumeUi; any other value gets
     * setStoppedState.
     */
    private void restoreState() {
        if (1 == AvLogic.playState) {
            AvLogic.playState = 0;
            setPlayingUi();
            seekBar.setProgress(seekBar.getMax());
        }
        if (2 == AvLogic.playState) {
            resumeUi();
        } else {
            setStoppedState();
        }
    }

    // 取消绑定播放对象
    private void unbindPlayObject() {
        // Runs only while the server is alive. For bound file types 1 and 2, action_av_change_url
        // is posted before the server stops.
        if (httpServer.isAlive()) {
            if (1 == httpServer.getBindFileType() || 2 == httpServer.getBindFileType()) {
                EventBus.getInstance().post(new DataAction("AVLogic.action_av_change_url"));
            }
            httpServer.stopServer();
        }
    }

    private void initTitle() {
        backImageView = findViewById(R.id.back_imageView);
        titleTextView = findViewById(R.id.title_textView);
        titleTextView.setText(getString(mediaInfo.getTitleRes()));
        backImageView.setOnClickListener(this);
    }

    private void initSeekBar() {
        seekBar = findViewById(R.id.seekBar);
        currentPositionTextView = findViewById(R.id.seekBar_currentPosition_textView);
        durationTextView = findViewById(R.id.seekBar_duration_textView);
        seekBar.setOnSeekBarChangeListener(new ProgressListener());

        currentPositionTextView.setText(DEFAULT_TIME);
        seekBar.setEnabled(true);
        durationTextView.setText(TimeUtil.formatDuration(mediaInfo.getDuration(),
                "time_long_type"));
        // The duration is cast to int for the bar's max. A duration of 0 hides the whole seek row
        // below, so the bar cannot be dragged.
        seekBar.setMax((int) mediaInfo.getDuration());
        seekBar.setProgress(0);

        // 如果时长为零，那么具体内容隐藏起来
        if (mediaInfo.getDuration() == 0) {
            ViewGroup bgSeekBar = findViewById(R.id.media_seekBar);
            bgSeekBar.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        stateTextView = findViewById(R.id.video_state_textView);
        nameTextView = findViewById(R.id.video_name_textView);
        exitTextView = findViewById(R.id.media_exit_textView);
        controlImageView = findViewById(R.id.video_control_imageView);
        volumeDownImageView = findViewById(R.id.video_volumeDecrease_imageView);
        volumeUpImageView = findViewById(R.id.video_volumeIncrease_imageView);

        nameTextView.setText(mediaInfo.getName());
        if (AvLogic.playState == 2) {
            stateTextView.setText(getString(R.string.media_pause));
        }
        exitTextView.setText(getString(R.string.media_stopplay));

        controlImageView.setOnClickListener(this);
        volumeDownImageView.setOnClickListener(this);
        volumeUpImageView.setOnClickListener(this);
        exitTextView.setOnClickListener(this);

        initSeekBar();
        getTopBarView().setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * A data URI in the intent replaces the item's URI. Quick share reuses the incoming intent, so
     * its data reaches this method.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getData() != null) {
            Logger.info(TAG, "past uri auth:" + intent.getData());
            mediaInfo.setUri(intent.getData());
        }
        isQuickShare = intent.getBooleanExtra(KEY_QUICK_SHARE, false);
        quickShareType = intent.getStringExtra(KEY_QUICK_SHARE_TYPE);
    }

    public static void start(Activity activity, MediaInfo mediaInfo, int requestCode) {
        // Launch is skipped when no server is registered under this name and
        // DeviceUtils.checkConnectModeLock returns true.
        if (!AppHolder.getHttpServerFactory().hasServer("AVActivity/server") && DeviceUtils.checkConnectModeLock(activity)) {
            return;
        }
        // sharedLogic is created, if it is missing, before action_save_avinfo is posted.
        if (sharedLogic == null) {
            sharedLogic = new AvLogic();
        }
        Action action = new DataAction("AVLogic.action_save_avinfo");
        action.setObj(mediaInfo);
        EventBus.getInstance().post(action);
        Intent intent = new Intent(activity, AVActivity.class);
        intent.putExtra(KEY_AV_INFO, mediaInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reuses the caller's intent and keeps its target and data, adding the item and quick share
     * extras. The intent's MIME type becomes quickShareType for statistics. The request code is
     * fixed at 1.
     */
    public static void startQuickShare(Activity activity, MediaInfo mediaInfo, Intent intent) {
        if (mediaInfo == null) {
            return;
        }
        if (!AppHolder.getHttpServerFactory().hasServer("AVActivity/server") && DeviceUtils.checkConnectModeLock(activity)) {
            return;
        }
        if (sharedLogic == null) {
            sharedLogic = new AvLogic();
        }
        Action action = new DataAction("AVLogic.action_save_avinfo");
        action.setObj(mediaInfo);
        EventBus.getInstance().post(action);
        intent.putExtra(KEY_AV_INFO, mediaInfo);
        intent.putExtra(KEY_QUICK_SHARE, true);
        intent.putExtra(KEY_QUICK_SHARE_TYPE, intent.getType());
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Looked up under the same name that start and startQuickShare check.
        httpServer = AppHolder.getHttpServerFactory().getServer("AVActivity/server");

        // Without an item nothing can be played, so the screen closes before any view or server
        // setup runs.
        mediaInfo = getIntent().getParcelableExtra(KEY_AV_INFO);
        if (mediaInfo == null) {
            Logger.error(TAG, "onCreate failed: mMediaInfo is null");
            finish();
            return;
        }
        // Must run after mediaInfo is read, because it may overwrite the item's URI.
        parseIntent(getIntent());

        initTitle();
        initViews();
        tipDialog = AppHolder.getViewHelper().createMaxDeviceDialog(this, this);
        // Direct items start at once. Other items start only from onCopyComplete, once processing
        // has finished.
        if (isDirectPlay()) {
            initOperation();
        } else {
            startMediaProcessing(mediaInfo);
        }
        connectionHelper.attach(this);
        transmittingText = getString(R.string.transmiting);
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference makes any later releaseAndFinish skip stopping the server. The
        // server is not stopped here, so after a playFinished exit it keeps serving.
        httpServer = null;
        resetLogic();
        if (!returnToPlaying) {
            AvLogic logic = sharedLogic;
            if (logic != null) {
                logic.removeObserver();
            }
            sharedLogic = null;
        }
        super.onDestroy();
    }

    /**
     * True for any non-video item, and for a VideoInfo whose transcode type is 0; a VideoInfo with
     * type 2 is not direct.
     */
    private boolean isDirectPlay() {
        return !(mediaInfo instanceof VideoInfo) || ((VideoInfo) mediaInfo).getTranscodeType() == 0;
    }

    /**
     * sourcePath is captured before prepareDestFile rewrites the path, so onCopyFailed can tell
     * whether a destination file was chosen. If the filter drops the item, only onComplete fires
     * and initOperation runs without onCopySucceed. An error goes to onCopyFailed, and onComplete
     * never runs.
     */
    private void startMediaProcessing(MediaInfo mediaInfo) {
        String sourcePath = mediaInfo.getPath();
        copySubscription = Observable.just(mediaInfo)
                .doOnSubscribe(disposable -> onSubscribeCopy(disposable))
                .filter(info -> checkDestFile(info))
                .doOnNext(info -> handleFile(info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> onCopySucceed(info),
                        error -> onCopyFailed(mediaInfo, sourcePath, error),
                        () -> onCopyComplete());
    }

    /**
     * Placed upstream of subscribeOn, so it can run on the I/O thread; markNotCopied therefore
     * changes the views through runOnUiThread.
     */
    private void onSubscribeCopy(Disposable disposable) throws Exception {
        markNotCopied();
    }

    private boolean checkDestFile(MediaInfo info) throws Exception {
        Logger.info(TAG, "start check dest file at thread: " + Thread.currentThread().getName());
        return prepareDestFile(info);
    }

    // 返回 true 表示目标文件尚不存在，需要拷贝或转码
    private boolean prepareDestFile(MediaInfo info) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && (!(info instanceof VideoInfo) || ((VideoInfo) info).getTranscodeType() == 0)) {
            return false;
        }
        File destFile = getDestFile(info);
        info.setPath(destFile.getPath());
        return !destFile.exists();
    }

    private void handleFile(MediaInfo info) throws Exception {
        Logger.info(TAG, "handle file at thread: " + Thread.currentThread().getName());
        if (info instanceof VideoInfo && ((VideoInfo) info).getTranscodeType() != 0) {
            transcodeVideo(info, info.getPath());
        } else {
            copyVideo(info);
        }
    }

    /**
     * Progress is a percentage of the item's length: with length 2,000,000 and current 500,000,
     * arg1 is 25. On cancel, the partial file at the destination path is deleted.
     */
    private void copyVideo(MediaInfo info) {
        long duration = info.getLength();
        Logger.info(TAG, "copyVideo start at thread " + Thread.currentThread().getName());
        FileDownloader.copy(info.getUri(), info.getPath(),
                new FileDownloader.FileCallback() {
                    @Override
                    public void onProgress(long current) {
                        Message message = progressHandler.obtainMessage(MSG_PROGRESS);
                        message.arg1 = (int) (current * 100 / duration);
                        message.sendToTarget();
                    }

                    @Override
                    public void onSuccess(String name) {
                        Logger.info(TAG, "copy succeed");
                    }

                    @Override
                    public void onCancel() {
                        Logger.info(TAG, "onCancel");
                        try {
                            FileDownloader.delete(info.getPath());
                        } catch (Exception e) {
                            Logger.error(TAG, "delete file failed\n" + e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError\n" + e);
                        throw new RuntimeException(e);
                    }
                });
    }

    /**
     * Stores the future so exitActivity can cancel it, then blocks the I/O thread on get() until
     * the conversion ends. A failure or cancellation is thrown from get() and, unless the
     * subscription is already disposed, reaches onCopyFailed.
     */
    private void transcodeVideo(MediaInfo mediaInfo, String filepath) throws ExecutionException, InterruptedException {
        (transcodeFuture = TranscodeUtils.convertToMp4(this, mediaInfo, filepath,
                new FileDownloader.FileCallback() {
            @Override
            public void onProgress(long total) {
                Message message = progressHandler.obtainMessage(MSG_PROGRESS);
                // Transcode progress is passed on as given, without the percentage scaling
                // copyVideo applies.
                message.arg1 = (int) total;
                message.sendToTarget();
            }

            @Override
            public void onSuccess(String name) {
                Logger.info(TAG, "onTranscodeSucceed");
            }

            @Override
            public void onCancel() {
                Logger.info(TAG, "onCancel");
                try {
                    FileDownloader.delete(filepath);
                } catch (Exception e) {
                    Logger.error(TAG, "delete file failed\n" + e);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.info(TAG, "error when transcode\n" + Log.getStackTraceString(e));
                throw new RuntimeException(e);
            }
        })).get();
    }

    /**
     * Runs for onNext only; initOperation waits for onComplete.
     */
    private void onCopySucceed(MediaInfo info) throws Exception {
        Logger.info(TAG, "copy file succeed");
        markCopied();
    }

    /**
     * The exit happens first; the file at mediaInfo's path, once it names the destination file, is
     * then deleted so no partial output is reused by prepareDestFile. While it still names the
     * source file (getDestFile failed), nothing is deleted.
     */
    private void onCopyFailed(MediaInfo mediaInfo, String sourcePath, Throwable error) throws Exception {
        Logger.error(TAG, "copy file failed\n" + error);
        // onCopyError leads to exitActivity, which disposes the subscription and stops the server
        // before the file below is removed.
        onCopyError(error);
        if (!TextUtils.equals(mediaInfo.getPath(), sourcePath)) {
            FileDownloader.delete(mediaInfo.getPath());
        }
    }

    /**
     * Also reached when the filter dropped the item because the destination already existed, so
     * markCopied runs here too.
     */
    private void onCopyComplete() throws Exception {
        Logger.info(TAG, "copy file complete at thread: " + Thread.currentThread().getName()
                + " isCopied: " + isCopied);
        markCopied();
        initOperation();
    }

    private void markNotCopied() {
        isCopied = false;
        runOnUiThread(() -> disableControlsUi());
    }

    private void markCopied() {
        isCopied = true;
        runOnUiThread(() -> enableControlsUi());
    }

    private void onCopyError(Throwable error) {
        isCopied = false;
        exitActivity(false);
    }

    /**
     * The name is getBaseName() plus the extension of the current path, taken from the last dot.
     * Example: path ".../a.mkv" with base name "b" gives "b.mkv" in the media directory. A path
     * without a dot makes substring(-1) throw, which leaves the path unchanged, so onCopyFailed
     * deletes nothing.
     */
    private File getDestFile(MediaInfo mediaInfo) {
        File outputDir = new File(DeviceUtils.getMediaDir());
        String extName = mediaInfo.getPath().substring(mediaInfo.getPath().lastIndexOf("."));
        Logger.info(TAG, "fileName: " + mediaInfo.getBaseName() + extName);
        File destFile = new File(outputDir, mediaInfo.getBaseName() + extName);
        Logger.info(TAG, "destFile: " + destFile.getAbsolutePath() + " destFile exists: " + destFile.exists());
        // A directory that cannot be created throws, and the pipeline sends that to onCopyFailed.
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            throw new IllegalArgumentException("create file failed");
        }
        // An entry with the same name in the listing replaces destFile, so the File object from
        // the directory is the one returned.
        File[] files = outputDir.listFiles();
        for (File file : files) {
            if (file.getName().equals(destFile.getName())) {
                destFile = file;
                break;
            }
        }
        ImageCacheUtils.getInstance().trimCache(outputDir, ImageCacheUtils.DEFAULT_STRATEGY, destFile);
        return destFile;
    }

    /**
     * Used on a successful transmission response. Unlike enableControlsUi, it also sets the state
     * text from AvLogic.playState.
     */
    private void enableControls() {
        if (AvLogic.playState == 2) {
            stateTextView.setText(getString(R.string.media_pause));
        } else {
            stateTextView.setText(getString(R.string.media_playing));
        }
        seekBar.setEnabled(true);
        controlImageView.setEnabled(true);
        volumeDownImageView.setEnabled(true);
        volumeUpImageView.setEnabled(true);
    }

    private void disableControls() {
        seekBar.setEnabled(false);
        controlImageView.setEnabled(false);
        volumeDownImageView.setEnabled(false);
        volumeUpImageView.setEnabled(false);
    }

    private void enableControlsUi() {
        controlImageView.setEnabled(true);
        volumeDownImageView.setEnabled(true);
        volumeUpImageView.setEnabled(true);
        seekBar.setEnabled(true);
    }

    private void disableControlsUi() {
        controlImageView.setEnabled(false);
        volumeDownImageView.setEnabled(false);
        volumeUpImageView.setEnabled(false);
        seekBar.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.video_control_imageView) {
            onControlClick();
        } else if (id == R.id.video_volumeDecrease_imageView) {
            volumeDown();
        } else if (id == R.id.video_volumeIncrease_imageView) {
            volumeUp();
        } else if (id == R.id.media_exit_textView) {
            exitActivity(false);
            reportEvent("client_media_video_stop", "client_media_audio_stop");
        } else if (id == R.id.back_imageView) {
            onBackClick();
        }
    }

    /**
     * Before transmission succeeds there is nothing to keep playing, so back exits fully and
     * notifies AvLogic.
     */
    private void onBackClick() {
        if (isTransmitting) {
            playFinished();
        } else {
            exitActivity(false);
        }
        reportEvent("client_media_video_back", "client_media_audio_back");
    }

    /**
     * Unlike releaseAndFinish, this leaves the server running and posts no exit action, so remote
     * playback continues. returnToPlaying keeps sharedLogic alive in onDestroy.
     */
    private void playFinished() {
        EventBus.getInstance().post(new DataAction("AVLogic.action_av_playing"));
        setResultCode(RESULT_PLAYING);
        returnToPlaying = true;
        finish();
    }

    /**
     * A null tag, as before any state method has run, takes the pause branch.
     */
    private void onControlClick() {
        if (controlImageView.getTag() != null && (int) controlImageView.getTag() == STATE_PLAYING) {
            resumeMedia();
            reportEvent("client_media_video_play", "client_media_audio_play");
        } else {
            pauseMedia();
            reportEvent("client_media_video_pause", "client_media_audio_pause");
        }
    }

    private void pauseMedia() {
        setPlayingUi();
        EventBus.getInstance().post(new DataAction("AVLogic.action_av_stop"));
    }

    /**
     * The stopped look is shown before any reply arrives; a failed action_av_play_response
     * switches back through setPlayingUi.
     */
    private void resumeMedia() {
        setStoppedUi();
        EventBus.getInstance().post(new DataAction("AVLogic.action_av_play"));
    }

    private void volumeDown() {
        // The volume step is -1 here and +1 in volumeUp.
        EventBus.getInstance().post(new DataAction("AVLogic.action_av_change_volume", -1));
        reportEvent("client_media_video_voldn", "client_media_audio_voldn");
    }

    private void volumeUp() {
        EventBus.getInstance().post(new DataAction("AVLogic.action_av_change_volume", 1));
        reportEvent("client_media_video_volup", "client_media_audio_volup");
    }

    /**
     * The event is chosen by whether the item is a VideoInfo, not by its type code.
     */
    private void reportEvent(String eventNameVideo, String eventNameAudio) {
        if (mediaInfo instanceof VideoInfo) {
            StatisticsUtil.onEvent(eventNameVideo);
        } else {
            StatisticsUtil.onEvent(eventNameAudio);
        }
    }

    /**
     * Besides the failure event, this ends the timed running-time event.
     */
    private void reportFailure() {
        StatisticsUtil.onEvent("client_media_failure");
        StatisticsUtil.endTimedEvent("client_media_running_time");
        if (isQuickShare) {
            reportQuickShareResult("Failure");
        }
    }

    private void reportSuccess() {
        // Only the first success stores the start time, so later plays do not restart the
        // running-time clock.
        if (ModelStore.getInstance().get("client_media_running_time") == null) {
            ModelStore.getInstance().put("client_media_running_time", SystemClock.elapsedRealtime());
        }
        if (isQuickShare) {
            reportQuickShareResult("Success");
        }
    }

    private void reportQuickShareResult(String result) {
        HashMap<String, Object> ext = new HashMap<>();
        ext.put("result_str", result);
        ext.put("file_format", quickShareType);
        StatisticsUtil.onEvent("app_fast_mirror_result", ext);
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        // A newer quick share closes the screens that earlier ones opened.
        disposables.add(EventBus.observable(ActionMessage.class,
                "quick_share_exit_all").subscribe(message -> {
                    if (isQuickShare) {
                        finish();
                    }
                }));
        String[] actions = {"AVLogic.action_av_transmission_response",
                "AVLogic.action_av_progress_change_response",
                "AVLogic.action_av_failed",
                "AVLogic.action_av_finish_exit",
                "AVLogic.action_av_start_venom_finish",
                "AVLogic.action_get_play_time",
                "AVLogic.action_receive_response",
                "AVLogic.action_av_play_response"};
        Disposable disposable = EventBus.observable(DataAction.class, actions)
                .subscribe(new Consumer<DataAction>() {
                    @Override
                    public void accept(DataAction action) throws Exception {
                        switch (action.getAction()) {
                            // connectionHelper.onResponse runs for any result. On failure, arg1 is
                            // the error code and obj the reason text. On success, transmission is
                            // marked both here and in AvLogic.transmitted.
                            case "AVLogic.action_av_transmission_response":
                                AVActivity.this.connectionHelper.onResponse(AVActivity.this);
                                if ("failed".equals(action.getArg2())) {
                                    handlePlayResponse(action.getArg1(), (String) action.getObj());
                                } else if ("success".equals(action.getArg2())) {
                                    isTransmitting = true;
                                    enableControls();
                                    AvLogic.transmitted = true;
                                }
                                break;
                            // Any result other than success goes to handlePlayResponse with an
                            // empty reason, so code -102 then ends in connectionHelper.onRefused.
                            // isSeeking stays true in that case.
                            case "AVLogic.action_av_progress_change_response":
                                if ("success".equals(action.getArg2())) {
                                    isSeeking = false;
                                } else {
                                    handlePlayResponse(action.getArg1(), "");
                                }
                                break;
                            case "AVLogic.action_av_failed":
                                showFailure(action.getArg2());
                                break;
                            case "AVLogic.action_av_finish_exit":
                                exitActivity(true);
                                break;
                            // sendTransmission is reached either directly from
                            // checkNetworkAndStart or here, after AvLogic reports that the venom
                            // start has finished.
                            case "AVLogic.action_av_start_venom_finish":
                                sendTransmission();
                                break;
                            case "AVLogic.action_get_play_time":
                                updateProgress(action.getArg1());
                                break;
                            case "AVLogic.action_receive_response":
                                handleReceiveMessage(action.getMessage());
                                break;
                            // Failure reverts the control to the paused look; success records the
                            // running-time start.
                            case "AVLogic.action_av_play_response":
                                String result = action.getArg2();
                                if ("failed".equals(result)) {
                                    setPlayingUi();
                                } else if ("success".equals(result)) {
                                    reportSuccess();
                                }
                                break;
                        }
                    }
                });
        subscriptions.add(disposable);
    }

    /**
     * Only command IDs 109, 111, 112 and 115 are handled; others are ignored. 109 also fills the
     * bar and sets playState 1, which restoreState reads on a later open.
     */
    private void handleReceiveMessage(com.renvivex.obvara.protocol.Message message) {
        switch (message.getCommandId()) {
            case 109:
                setPlayingUi();
                seekBar.setProgress(seekBar.getMax());
                AvLogic.playState = 1;
                break;
            case 111:
                setPlayingUi();
                break;
            case 112:
                setStoppedUi();
                break;
            case 115:
                // The message is cast to LcxServerResponse for this command, and sendVenomStart
                // adds the server port.
                sendVenomStart((LcxServerResponse) message);
                break;
        }
    }

    private void resetLogic() {
        connectionHelper.reset();
    }

    /**
     * Used on restore: shows the paused look and moves the bar to the progress saved by
     * updateProgress.
     */
    private void resumeUi() {
        controlImageView.setEnabled(true);
        controlImageView.setTag(STATE_PLAYING);
        controlImageView.setImageResource(R.drawable.icon_video_play);
        this.seekBar.setProgress(AvLogic.playProgress);
        this.stateTextView.setText(getString(R.string.media_pause));
    }

    private void setStoppedState() {
        controlImageView.setTag(STATE_STOPPED);
        controlImageView.setImageResource(R.drawable.icon_video_stop);
        AvLogic.playState = 0;
        stateTextView.setText(this.getString(R.string.media_playing));
    }

    /**
     * Writes playState 2, which initViews, enableControls and restoreState read.
     */
    private void setPlayingUi() {
        AvLogic.playState = 2;
        controlImageView.setTag(STATE_PLAYING);
        controlImageView.setImageResource(R.drawable.icon_video_play);
        stateTextView.setText(this.getString(R.string.media_pause));
    }

    private void setStoppedUi() {
        AvLogic.playState = 0;
        controlImageView.setTag(STATE_STOPPED);
        controlImageView.setImageResource(R.drawable.icon_video_stop);
        stateTextView.setText(this.getString(R.string.media_playing));
    }

    private void updateProgress(int time) {
        // 没有在拖动时，才设置进度
        if (!isSeeking) {
            this.progress = time;
            seekBar.setProgress(time);
            // Saved statically so resumeUi can place the bar when the screen is opened again.
            AvLogic.playProgress = progress;
        }
    }

    /**
     * The text arrives as arg2 of action_av_failed; dismissing the dialog runs getDialogAction,
     * which exits.
     */
    private void showFailure(String url) {
        reportFailure();
        AppHolder.getViewHelper().showTipDialog(this, url, getDialogAction());
    }

    private void showPlayError() {
        reportFailure();
        AppHolder.getViewHelper().showTipDialog(this, getString(R.string.media_play_error),
                getDialogAction());
    }

    @Override
    public void finish() {
        // Runs on every finish path, including the early return in onCreate.
        performFinishCleanup();
        super.finish();
    }

    /**
     * Stops the server and reports RESULT_CANCELED. Clearing returnToPlaying lets onDestroy drop
     * sharedLogic.
     */
    private void releaseAndFinish() {
        if (httpServer != null) {
            httpServer.stopServer();
        }
        setResultCode(RESULT_CANCELED);
        returnToPlaying = false;
        finish();
    }

    private void setResultCode(int code) {
        setResult(code);
    }

    private void sendVenomStart(LcxServerResponse response) {
        EventBus.getInstance().post(new DataAction("AVLogic.action_av_start_venom",
                response, httpServer.getListeningPort()));
    }

    /**
     * With lcx enabled and the server on another network, an IP request is posted and transmission
     * waits for action_av_start_venom_finish; otherwise it is sent now.
     */
    private void checkNetworkAndStart() {
        boolean inSameNetwork = AppHolder.getInstance().getConfig().isInSameNetworkWithServer();
        Logger.info(TAG, "isInSameNetworkWithServer: " + inSameNetwork);
        if (com.renvivex.swstclient.AppConfig.getInstance().isLcxEnabled() && !inSameNetwork) {
            Logger.info(TAG, "request lcx ip");
            EventBus.getInstance().post(new DataAction("AVLogic.action_av_request_lcx_ip"));
        } else {
            Logger.info(TAG, "onHandleStartMessage=====");
            sendTransmission();
        }
    }

    /**
     * Direct items send their URI as text, processed ones send their local path. The payload is
     * port, name, type, URL, plus width and height for type 1, which is cast to VideoInfo.
     */
    private void sendTransmission() {
        String url = mediaInfo.getPath();
        if (isDirectPlay()) {
            url = String.valueOf(mediaInfo.getUri());
        }
        Object[] objs;
        Action action;
        if (mediaInfo.getType() == 1) {
            objs = new Object[]{httpServer.getListeningPort(), mediaInfo.getName(),
                    mediaInfo.getType(), url, ((VideoInfo) mediaInfo).getWidth(), ((VideoInfo) mediaInfo).getHeight()};
        } else {
            objs = new Object[]{httpServer.getListeningPort(), mediaInfo.getName(), mediaInfo.getType(), url};
        }
        action = new DataAction("AVLogic.action_av_transmission");
        action.setObj(objs);
        EventBus.getInstance().post(action);
    }

    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            currentPositionTextView.setText(TimeUtil.formatDuration(progress,
                    "time_long_type"));
            currentProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The position is sent as a fraction of the duration: 30,000 of 120,000 gives 0.25.
            double progress = currentProgress * 1.0 / mediaInfo.getDuration();
            Action action = new DataAction("AVLogic.action_av_progress_change");
            action.setObj(progress);
            EventBus.getInstance().post(action);
            // Set after the post so incoming play times stop moving the bar until the seek
            // response arrives.
            isSeeking = true;

            AVActivity.this.reportEvent("client_media_video_progressbar", "client_media_audio_progressbar");
        }
    }

    /**
     * Both the error dialog and the timeout leave through the same exit path, which notifies
     * AvLogic.
     */
    @Override
    protected Runnable getDialogAction() {
        return new Runnable() {
            @Override
            public void run() {
                exitActivity(false);
            }
        };
    }

    @Override
    protected Runnable getTimeoutAction() {
        return new Runnable() {
            @Override
            public void run() {
                exitActivity(false);
            }
        };
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onCloseRequest() {
        // A close coming from the server skips posting action_av_exit.
        exitActivity(true);
    }

    @Override
    public void onCancelRequest() {
        exitActivity(false);
        reportEvent("client_media_video_cancel_request", "client_media_audio_cancel_request");
        if (isQuickShare) {
            reportQuickShareResult("Cancel");
        }
    }

    @Override
    public void onExit() {
        // Skips the exit post, window count and cleanup in exitActivity, and only stops the server
        // and finishes.
        releaseAndFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware volume keys control the remote volume instead of the device volume. Back
        // behaves like the back icon. Returning true consumes the event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeDown();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeUp();
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.top_bar);
    }

    @Override
    protected void exitActivity(boolean fromServer) {
        Logger.info(TAG, "exit fromServer: " + fromServer);
        // A server-initiated exit does not echo action_av_exit back. The window count is reduced
        // either way.
        if (!fromServer) {
            EventBus.getInstance().post(new DataAction("AVLogic.action_av_exit"));
        }
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_reduce_window_num"));
        if (copySubscription != null && !copySubscription.isDisposed()) {
            copySubscription.dispose();
        }
        if (transcodeFuture != null) {
            // cancel(true) interrupts the transcode, so the blocked get() in transcodeVideo
            // throws.
            transcodeFuture.cancel(true);
            transcodeFuture = null;
        }
        // Pending progress messages are dropped so no stale percentage is drawn while the screen
        // closes.
        progressHandler.removeCallbacksAndMessages(null);
        releaseAndFinish();
    }

    @Override
    protected boolean needCheckConnection() {
        return false;
    }

    @NonNull
    @Override
    protected ImageButton getGrabScreenButton() {
        return findViewById(R.id.grab_screen_button);
    }

    @Override
    protected void resetState() {
        super.resetState();
        isSeeking = false;
    }

    @Override
    protected int getGrabScreenType() {
        return 4;
    }

    /**
     * The dialog cannot be cancelled or dismissed by touching outside it, so OK is the only way
     * out. OK stops the server and finishes.
     */
    public Dialog createErrorDialog(String reason) {
        Dialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(reason)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        releaseAndFinish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * -100 shows the generic play error, -101 the max-device dialog, and -120 the
     * reason_for_refuse_4k_video text. -102 shows its reason, or calls connectionHelper.onRefused
     * when there is none. Other codes are only logged.
     */
    private void handlePlayResponse(int errorCode, String reason) {
        Logger.info(TAG, "onHandlePlayResponse:" + errorCode + " " +  reason);
        if  (-100 == errorCode) {
            showPlayError();
        } else if (-101 == errorCode) {
            tipDialog.show();
        } else if  (-102 == errorCode) {
            if (!TextUtils.isEmpty(reason)) {
                createErrorDialog(reason).show();
            } else {
                connectionHelper.onRefused(AVActivity.this, false);
            }
        } else if (-120 == errorCode) {
            createErrorDialog(getString(R.string.reason_for_refuse_4k_video)).show();
        }
    }

}
