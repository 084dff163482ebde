/*
 * Shows a swipeable pager of photos and casts the selected one to a remote server, which sends
 * back progress, results, zoom and rotation. On each page selection, showPhoto resets the
 * neighbouring views and locks the current one. It then either prepares a readable file off the
 * main thread (loadPhotoAsync) or uses the uri directly (playPhotoAt), binds that photo to a local
 * HTTP server and posts a play action with the server port. When lcx is enabled and the device is
 * not on the server's network, it first requests a relay address and starts a Venom client,
 * sending the play action once that client connects. Results arrive as PhotoAction events handled
 * in registerObserver. The photo list travels through ModelStore under KEY_PHOTO_LIST, and every
 * exit path ends in finish, which releases the server, the Venom client and the connect mode.
 */
package com.renvivex.swstclient.module.photo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renvivex.obvara.protocol.LcxServerResponse;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.activity.GrabableBaseActivity;
import com.renvivex.swstclient.module.base.api.connectmode.IConnectModeManager;
import com.renvivex.swstclient.module.base.api.http.IHttpServer;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.Action;
import com.renvivex.swstclient.module.base.component.action.PhotoAction;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.base.model.ModelStore;
import com.renvivex.swstclient.module.base.util.BitmapUtil;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.FileDownloader;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.base.util.ImageCacheUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.ScreenSetup;
import com.renvivex.swstclient.module.base.util.HashUtils;
import com.renvivex.swstclient.module.photo.R;
import com.renvivex.swstclient.module.photo.logic.PhotoLogic;
import com.renvivex.swstclient.module.photo.model.Photo;
import com.renvivex.swstclient.module.photo.model.PlayParams;
import com.renvivex.swstclient.module.photo.view.FixedViewPager;
import com.renvivex.swstclient.module.photo.view.RoundProgressBar;
import com.renvivex.swstclient.module.photo.view.ZoomImageView;
import com.renvivex.venom.IVenomClientObserver;
import com.renvivex.venom.Venom;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import app.AppHolder;

import appcore.ExitCallback;

import io.reactivex.functions.Consumer;

import observer.ObserverHost;

/**
 * 照片主界面
 */
public class PhotoActivity extends GrabableBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        ExitCallback, ObserverHost {

    /**
     * 照片列表的key值
     */
    public static final String KEY_PHOTO_LIST = "key_photo_list";

    /**
     * 照片选中位置的key值
     */
    private static final String KEY_PHOTO_POSITION = "key_photo_position";

    /**
     * 分享时跳转的key值
     */
    private static final String KEY_QUICK_SHARE = "key_quick_share";
    /**
     * Carries the MIME type of the shared intent; reportResult sends it as the file format.
     */
    private static final String KEY_QUICK_SHARE_TYPE = "key_quick_share_type";

    /**
     * 默认的最大缩放比例
     */
    private static final double DEFAULT_MAX_SCALE = 3;

    /**
     * http服务器tag
     */
    public static final String SERVER_TAG = PhotoActivity.class.getName() + "/server";

    /**
     * ViewPager视图，中心视图
     */
    private FixedViewPager viewPager;
    /**
     * ViewPager适配器
     */
    private PagerAdapter pagerAdapter;
    /**
     * The pager view of the current page, or null until the pager has created it; server scale and
     * rotate events are applied to it.
     */
    private ZoomImageView currentImageView;
    /**
     * 照片对象列表
     */
    private ArrayList<Photo> photos;
    /**
     * The photo last bound to the HTTP server; sendPlayAction reads its path, or its uri when
     * sharing without a path.
     */
    private Photo currentPhoto;
    /**
     * 当前照片项的position
     */
    private int currentPosition;

    /**
     * 圆形进度条
     */
    private RoundProgressBar progressBar;
    /**
     * 加载层
     */
    private View loadLayer;
    /**
     * 控制弹窗
     */
    private Dialog dialog;
    /**
     * 请求错误阈值
     */
    private int errorThreshold;
    /**
     * 回收的照片视图
     */
    private LinkedList<ZoomImageView> recycledViews = new LinkedList<>();
    /**
     * 是否退出页面
     */
    private boolean finishing;
    /**
     * 是否是第一次请求照片发送，用于切换照片的统计上报
     */
    private boolean firstUpload = true;
    /**
     * http服务器
     */
    private IHttpServer httpServer;

    /**
     * Created on the first lcx response by createVenom and set back to null by releaseVenom, so a
     * later response builds a new client.
     */
    private Venom venom;
    /**
     * Handle returned by createClient; every later Venom call for this client passes it back.
     */
    private ByteBuffer clientBuffer;
    /**
     * Created in onCreate; onDestroy removes its observer before dropping it.
     */
    private PhotoLogic photoLogic;
    /**
     * Taken from AppHolder at construction, so it is available before onCreate and is used for
     * every mode change below.
     */
    private IConnectModeManager connectModeManager = AppHolder.getConnectModeManager();
    /**
     * 投屏开始时间
     */
    private long runningStartTime;
    /**
     * 加载过程的回调监听
     */
    private RequestListener<Drawable> glideListener = new RequestListener<Drawable>() {
        // Returning false lets Glide go on and set the drawable into the target view.
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean isFirstResource) {
            Logger.debug(logTag, "load mode: " + model + " on ready");
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                    boolean isFirstResource) {
            Logger.error(logTag, "load mode: " + model + " on exception", e);
            // Returning true marks the failure as handled, so Glide does not pass it on to the
            // target.
            return true;
        }
    };

    /**
     * 准备照片文件的Disposable
     */
    private Disposable loadDisposable;
    /**
     * 分享伴端属性，是运行在分享来的intent中的
     */
    private boolean quickShare;
    /**
     * 分享传来的文件格式
     */
    private String shareFileFormat;
    /**
     * 分享无路径参数，使用uri投屏
     */
    private boolean shareWithoutPath = false;
    /**
     * Memory and disk caching are both off, so each instantiated page decodes its photo from the
     * uri again.
     */
    private RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * 初始化视图
     */
    private void initViews() {
        // The back button is the only view given this click listener, and onClick checks for its
        // id.
        ImageView backImageView = findViewById(R.id.photo_back_imageView);
        loadLayer = findViewById(R.id.photo_load_layer);
        progressBar = findViewById(R.id.photo_load_progressBar);
        backImageView.setOnClickListener(this);
    }

    /**
     * 检测当前路径是否在显示路径中
     *
     * @param path 传送来的服务器更新的进度的路径
     * @return 是否显示
     */
    private boolean isCurrentPath(String path) {
        boolean result = false;
        if (photos != null && photos.size() != 0) {
            // currentPosition is set by updateCurrentView, so this compares against the page being
            // shown. The first character of the stored path is dropped: a stored "/sdcard/a.jpg"
            // matches an incoming "sdcard/a.jpg".
            String currentPath = photos.get(currentPosition)
                    .getPath();
            result = currentPath.substring(1)
                    .equals(path);
        }
        return result;
    }

    private boolean isCurrentId(String id) {
        boolean result = false;
        if (id != null) {
            if (photos != null && photos.size() != 0) {
                // In uri mode the server reports the uri string, so the match is on String.valueOf
                // of the photo's uri; a null id never matches.
                result = id.equals(String.valueOf(photos.get(currentPosition).getUri()));
            }
        }
        return result;
    }

    /**
     * 准备读取本地原始文件或ContentProvider的文件
     *
     * @param photo 原始照片对象
     * @param source 待处理的照片对象
     * @return 返回可读取的文件绝对路径
     * @throws Exception 异常
     */
    private ObservableSource<String> loadPhotoFile(Photo photo, Photo source) throws Exception {
        // From Android Q on, the file is read through its uri and copied into the cache directory.
        // The copy is named after the hash of the photo's uri plus the suffix from the last dot of
        // the path, so photos of the same name in different folders get copies of their own. The
        // path must contain a dot, or substring gets -1 and throws. Before Q the original path is
        // used as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File dcim = new File(DeviceUtils.getImageDir());
            String suffix = source.getPath()
                    .substring(source.getPath()
                            .lastIndexOf("."));
            Logger.debug(logTag, "suffix: " + suffix);
            // For example, a uri hashing to h and a path ending in ".png" give the cache file
            // h.png inside the image directory.
            File file = new File(DeviceUtils.getImageDir(), HashUtils.hash(String.valueOf(source.getUri())) + suffix);
            if (!dcim.exists() && !dcim.mkdirs()) {
                throw new IllegalArgumentException("create file failed");
            }
            // An existing file of the same name is reused as the target, so a photo copied earlier
            // is not copied again.
            File[] files = dcim.listFiles();
            for (File f : files) {
                if (f.getName()
                        .equals(file.getName())) {
                    file = f;
                    break;
                }
            }
            // The trim runs before the existence check below, so that check sees the directory as
            // it is after trimming.
            ImageCacheUtils.getInstance().trimCache(dcim, ImageCacheUtils.DEFAULT_STRATEGY, file);
            if (file.exists()) {
                return Observable.just(file.getAbsolutePath());
            } else if (FileDownloader.copyToFile(source.getUri(), file.getAbsolutePath())) {
                return Observable.just(file.getAbsolutePath());
            } else {
                // The partial copy (a failed read, or a preparation cancelled by a newer one) is
                // deleted, so it is not reused. Throwing here ends the chain in onPrepareError, so
                // no server is started for this photo.
                file.delete();
                throw new IllegalArgumentException("write file to cache failed");
            }
        }
        return Observable.just(photo.getPath());
    }

    /**
     * 设置可访问地址
     *
     * @param photo 原始照片对象
     * @param canonicalPath 最终路径
     * @throws Exception 异常
     */
    private void setPhotoPath(Photo photo, String canonicalPath) throws Exception {
        // The prepared path replaces the photo's own path, so bindAndStartServer and
        // sendPlayAction later use the readable file.
        Logger.debug(logTag, "s: " + canonicalPath);
        photo.setPath(canonicalPath);
    }

    /**
     * 设置照片准备的错误打印
     *
     * @param throwable 异常
     * @throws Exception 异常
     */
    private void onPrepareError(Throwable throwable) throws Exception {
        Logger.info(logTag, "onError: " + throwable);
    }

    /**
     * 文件准备完毕后调用
     *
     * @param position 当前位置
     * @throws Exception 异常
     */
    private void onPhotoPrepared(int position) throws Exception {
        // The photo at this position is the same object whose path setPhotoPath has just replaced,
        // so the server serves the prepared file.
        bindAndStartServer(position);
        // exitActivity sets finishing, so a file that finishes preparing after the user left does
        // not trigger a new play request.
        if (!finishing) {
            boolean isInSameNetworkWithServer = AppConfig.getInstance()
                    .isInSameNetworkWithServer();
            Logger.debug(logTag, "isInSameNetworkWithServer: " + isInSameNetworkWithServer);
            if (AppConfig.getInstance()
                    .isLcxEnabled() && !isInSameNetworkWithServer) {
                // The play action is not sent yet: the relay address comes back as
                // action_response_lcx_ip, and the Venom client sends play once it connects.
                EventBus.getInstance().post(new PhotoAction<>("PhotoLogic.action_request_lcx_ip"));
            } else {
                sendPlayAction();
            }
        }
    }

    /**
     * 处理请求失败
     */
    private void reportFailure() {
        StatisticsUtil.onEvent("client_photo_failure");
        // The running time is reported once and reset to 0, so finish does not report it a second
        // time. The next upload success starts a new interval.
        if (runningStartTime != 0) {
            StatisticsUtil.onEventDuration("client_photo_running_time", runningStartTime);
            runningStartTime = 0;
        }
        if (quickShare) {
            reportResult("Failure");
        }
    }

    /**
     * 处理请求上传成功
     *
     * @param path 传来的路径
     */
    private void onUploadSuccess(String path) {
        Logger.debug(logTag, "upload success: " + path);
        // The quick-share result is reported for any upload success, before checking whether it
        // belongs to the current photo.
        if (quickShare) {
            reportResult("Success");
        }
        // Events for a page the user has already swiped away from fail the match and leave the
        // loading layer in place.
        if (shareWithoutPath) {
            if (!isCurrentId(path)) {
                return;
            }
        } else {
            if (!isCurrentPath(path)) {
                return;
            }
        }
        progressBar.setVisibility(View.GONE);
        loadLayer.setVisibility(View.GONE);
        // Once the server reports the upload, the local server is no longer needed for this photo
        // and is stopped.
        stopServer();
        if (currentImageView != null) {
            currentImageView.setTouchable(true);
        }
    }

    /**
     * 处理lcx服务器回应
     *
     * @param response 回应对象
     */
    private void onLcxIpResponse(LcxServerResponse response) {
        Logger.debug(logTag, "onResponseLcxIp: " + response.toString());
        // A later response stops the running client and restarts it on the same clientBuffer with
        // the new address.
        if (venom == null) {
            createVenom();
        } else {
            stopVenom();
        }
        String token = HashUtils.hash(DeviceUtils.getDeviceId());
        // The relay is given the local server's listening port, so httpServer must still be set
        // when a response arrives. onDestroy clears it.
        venom.startClient(clientBuffer, response.getLcxServerIp(), response.getLcxServerPort(),
                token, httpServer.getListeningPort(), 5000);
    }

    /**
     * 重置连接模式
     */
    private void resetConnectMode() {
        connectModeManager.reset();
    }

    /**
     * 释放Venom客户端
     */
    private void releaseVenom() {
        Logger.debug(logTag, "releaseVenom");
        if (venom != null) {
            // The client is stopped before it is released; nulling the field makes onLcxIpResponse
            // create a fresh client next time.
            venom.stopClient(clientBuffer);
            venom.releaseClient(clientBuffer);
            venom = null;
        }
    }

    /**
     * 上报分享伴端的结果
     */
    private void reportResult(String result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result_str", result);
        map.put("file_format", shareFileFormat);
        StatisticsUtil.onEvent("app_fast_mirror_result", map);
    }

    /**
     * 显示当前的照片
     *
     * @param position 当前位置
     */
    private void showPhoto(int position) {
        // Runs on every page change: neighbours are zoomed back, the current view is locked, and
        // then one of the two play paths starts.
        resetAdjacentViews(position);

        updateCurrentView(position);

        // Uri mode needs no file preparation and binds straight away. Path mode first prepares a
        // readable file on a background thread.
        if (shareWithoutPath) {
            playPhotoAt(position);
        } else {
            loadPhotoAsync(position);
        }
    }

    /**
     * 绑定照片对象，并启动服务器
     *
     * @param position 当前的位置
     */
    private void bindAndStartServer(int position) {
        // The server is stopped before rebinding, so it no longer serves the previous photo.
        stopServer();
        currentPhoto = photos.get(position);
        // onCreate fetches the server, but it is fetched again by tag when it is null.
        if (httpServer == null) {
            httpServer = AppHolder.getHttpServerFactory()
                    .getServer(SERVER_TAG);
        }
        if (shareWithoutPath) {
            httpServer.bindPlayObjectWithoutPath(currentPhoto, 3);
        } else {
            httpServer.bindPlayObject(currentPhoto, 3);
        }
        // The progress callback posts its update to the UI thread, so the progress bar is only
        // changed there.
        httpServer.setProgressListener(new IHttpServer.IHttpServerProgressListener() {
            @Override
            public void onProgress(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
        });
        // An IOException from start is printed and not rethrown, so the callers still go on to the
        // play request.
        try {
            httpServer.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 恢复相邻的视图
     *
     * @param position 当前的位置
     */
    private void resetAdjacentViews(int position) {
        // Pager views carry their position as id, as set in instantiateItem. The bounds checks
        // keep position - 1 and position + 1 inside 0..size-1, e.g. only the next page at position
        // 0.
        if (position > 0) { // 恢复视图
            ZoomImageView prev = viewPager.findViewById(position - 1);
            if (prev != null) {
                // Puts the neighbour back at scale 1 centred at (0.5, 0.5), so a page zoomed
                // earlier is shown at full size again.
                prev.zoomTo(0.5, 0.5, 1, false);
            }
        }
        if (position < photos.size() - 1) {
            ZoomImageView next = viewPager.findViewById(position + 1);
            if (next != null) {
                next.zoomTo(0.5, 0.5, 1, false);
            }
        }
    }

    /**
     * 更新当前的视图
     *
     * @param position 当前的位置
     */
    private void updateCurrentView(int position) {
        // In uri mode the progress bar stays hidden, as parseIntent left it. The load layer is
        // shown in both modes until onUploadSuccess hides it.
        if (!shareWithoutPath) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        loadLayer.setVisibility(View.VISIBLE);
        // This can be null when the page has not been created yet; instantiateItem then takes its
        // view as current.
        currentImageView = viewPager.findViewById(position);
        currentPosition = position;
        if (currentImageView != null) {
            // Touch stays off until onUploadSuccess turns it back on, so the user cannot zoom
            // before the server has the photo.
            currentImageView.setTouchable(false);
            if (currentImageView.getmRotation() != 0f) {
                currentImageView.setRotationTo(0f);
            }
        }
    }

    /**
     * 解析intent数据
     *
     * @param intent intent
     */
    private void parseIntent(Intent intent) {
        // Relies on onCreate having set currentPhoto and found the progress views first. An empty
        // path switches the whole screen to uri mode.
        if (currentPhoto != null && TextUtils.isEmpty(currentPhoto.getPath())) {
            shareWithoutPath = true;
            progressBar.setVisibility(View.GONE);
            loadLayer.setVisibility(View.GONE);
            Logger.debug(logTag, "share without path");
        }
        if (intent == null) {
            return;
        }
        // A data uri on the intent replaces the uri of the starting photo.
        if (currentPhoto != null && intent.getData() != null) {
            Logger.debug(logTag, "past uri auth:" + intent.getData());
            currentPhoto.setUri(intent.getData());
        }
        // These flags default to false and null when the activity was opened through launch rather
        // than launchQuickShare.
        quickShare = intent.getBooleanExtra(KEY_QUICK_SHARE, false);
        shareFileFormat = intent.getStringExtra(KEY_QUICK_SHARE_TYPE);
    }

    /**
     * 启动照片界面
     *
     * @param context 上下文
     * @param position 当前位置
     * @param photos 照片列表
     */
    public static void launch(Context context, int position, ArrayList<Photo> photos) {
        // When the connect-mode check returns true, nothing is started and no statistics are sent.
        if (DeviceUtils.checkConnectModeLock(context)) {
            return;
        }
        StatisticsUtil.onPageStart("photo");
        StatisticsUtil.onEvent("client_mirror_photo");
        Intent intent = new Intent(context, PhotoActivity.class);
        // The list goes through ModelStore rather than the intent; onCreate reads it and removes
        // it.
        ModelStore.getInstance()
                .put(KEY_PHOTO_LIST, photos);
        intent.putExtra(KEY_PHOTO_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * 分享进行跳转
     *
     * @param context 上下文
     * @param intent intent
     * @param position 当前选择的位置
     * @param photoList 照片视频列表
     */
    public static void launchQuickShare(Context context, Intent intent, int position,
                                        ArrayList<Photo> photoList) {
        if (DeviceUtils.checkConnectModeLock(context)) {
            return;
        }
        StatisticsUtil.onPageStart("photo");
        StatisticsUtil.onEvent("client_mirror_photo");
        ModelStore.getInstance()
                .put(KEY_PHOTO_LIST, photoList);
        intent.putExtra(KEY_PHOTO_POSITION, position);
        intent.putExtra(KEY_QUICK_SHARE, true);
        // The incoming intent is reused, so its own MIME type becomes the share type that
        // reportResult reports.
        intent.putExtra(KEY_QUICK_SHARE_TYPE, intent.getType());
        context.startActivity(intent);
    }

    /**
     * 停止服务器
     */
    private void stopServer() {
        if (httpServer != null && httpServer.isAlive()) {
            httpServer.stopServer();
        }
    }

    private void stopVenom() {
        Logger.debug(logTag, "stopVenom");
        if (venom != null) {
            venom.stopClient(clientBuffer);
        }
    }

    /**
     * 发送播放命令
     */
    private void sendPlayAction() {
        Logger.debug(logTag, "upload called " + hashCode());
        // httpServer is null after onDestroy, so a late connect callback or prepared file sends
        // nothing.
        if (httpServer == null) {
            return;
        }
        // Path mode sends the path without its first character, the same form isCurrentPath and
        // action_get_upload_fail compare against. Uri mode sends the uri string that isCurrentId
        // matches.
        String uri = !shareWithoutPath ? currentPhoto.getPath()
                .substring(1)
                : String.valueOf(currentPhoto.getUri());
        Logger.debug(logTag, "upload uri:" + uri);
        Action playAction = new PhotoAction<>("PhotoLogic.action_play");
        // Listening port, photo reference, 0 and the default maximum scale of 3.
        playAction.setParams(new PlayParams(httpServer.getListeningPort(), uri, 0,
                DEFAULT_MAX_SCALE));
        EventBus.getInstance()
                .post(playAction);
        // The first play of the screen is not counted; each later one is reported as a photo
        // change.
        if (firstUpload) {
            firstUpload = false;
        } else {
            StatisticsUtil.onEvent("client_photo_mirror_change_photo");
        }
    }

    /**
     * 初始化ViewPager视图以及适配器
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.photo_viewPager);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Each view is cleared from Glide and detached before it goes to the pool, so a
                // reused view does not keep an old request.
                ZoomImageView view = (ZoomImageView) object;
                Glide.with(PhotoActivity.this)
                        .clear(view);
                container.removeView(view);
                view.recycle(PhotoActivity.this);
                // The pool is emptied before each add, so it holds one view at most.
                if (!recycledViews.isEmpty()) {
                    recycledViews.clear();
                }
                recycledViews.addLast(view);
            }

            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ZoomImageView view;
                if (!recycledViews.isEmpty()) {
                    view = recycledViews.removeFirst();
                } else {
                    view = new ZoomImageView(PhotoActivity.this);
                }
                // The id is the page position, which lets resetAdjacentViews and updateCurrentView
                // find a page by position.
                view.setId(position);
                // Pages show the photo's uri, not the prepared cache file.
                Glide.with(PhotoActivity.this)
                        .load(photos.get(position)
                                .getUri())
                        .listener(glideListener)
                        .apply(requestOptions)
                        .into(view);
                container.addView(view);
                // This only matters for the starting page before any view is current. At position
                // 0, showPhoto is called here. Other positions get showPhoto from onPageSelected
                // after setCurrentItem moves there, and here the view only becomes current with
                // touch off.
                if (currentImageView == null && currentPosition == position) {
                    if (position == 0) {
                        showPhoto(position);
                    } else {
                        currentImageView = view;
                        currentImageView.setTouchable(false);
                    }
                }
                return view;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter, so the pager moves to the position restored in onCreate.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void exitActivity(boolean isActive) {
        super.exitActivity(isActive);
        // Set before anything else finishes, so a file still being prepared does not send a play
        // request through onPhotoPrepared.
        finishing = true;
        EventBus.getInstance()
                .post(new ActionEvent<>("ConnectServerLogic.action_reduce_window_num"));
        // Back, cancel and failure exits pass false and post the exit action. onExit and the
        // server-exit event pass true and do not.
        if (!isActive) {
            EventBus.getInstance()
                    .post(new PhotoAction<>("PhotoLogic.action_exit"));
        }
        stopServer();
        finish();
    }

    @NonNull
    @Override
    protected ImageButton getGrabScreenButton() {
        return findViewById(R.id.grab_screen_button);
    }

    @Override
    protected int getGrabScreenType() {
        return 8;
    }

    @Override
    public void finish() {
        // Every exit route ends here: connect mode is reset, and the server is stopped through the
        // factory by tag.
        resetConnectMode();
        AppHolder.getHttpServerFactory()
                .stopServer(SERVER_TAG);
        performFinishCleanup();
        // Still non-zero only if the running time was not already reported by reportFailure.
        if (runningStartTime != 0) {
            StatisticsUtil.onEventDuration("client_photo_running_time", runningStartTime);
        }
        releaseVenom();
        super.finish();
    }

    @Override
    public void onCancelRequest() {
        exitActivity(false);
        StatisticsUtil.onEvent("client_photo_cancel_request");
        if (quickShare) {
            reportResult("Cancel");
        }
    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    @Override
    public void onExit() {
        exitActivity(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photo_back_imageView) {
            exitActivity(false);
            StatisticsUtil.onEvent("client_photo_back");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Glide cache is cleared on creation, matching the uncached requestOptions used by the
        // pages.
        BitmapUtil.clearGlideCache();
        AppConfig.getInstance()
                .setInitialized(false);
        setContentView(R.layout.activity_photo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        httpServer = AppHolder.getHttpServerFactory()
                .getServer(SERVER_TAG);
        ScreenSetup.init();
        // A saved position takes precedence over the intent extra, so recreation returns to the
        // page last shown.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(KEY_PHOTO_POSITION, 0);
        } else {
            currentPosition = getIntent().getIntExtra(KEY_PHOTO_POSITION, 0);
        }
        photoLogic = new PhotoLogic();

        ArrayList<Photo> list = (ArrayList<Photo>) ModelStore.getInstance()
                .get(KEY_PHOTO_LIST);
        // An empty or missing list, or a position past its end, exits before any view or pager is
        // set up.
        if (list == null || list.isEmpty() || currentPosition >= list.size()) {
            Logger.info(logTag, "photo list is empty");
            exitActivity(false);
            return;
        }
        // The list is copied and removed from ModelStore; onSaveInstanceState puts it back for a
        // recreated activity.
        photos = new ArrayList<>(list);
        ModelStore.getInstance()
                .remove(KEY_PHOTO_LIST);
        // Order matters here: parseIntent needs currentPhoto and the progress views, and
        // initViewPager needs shareWithoutPath, which parseIntent sets.
        currentPhoto = photos.get(currentPosition);
        DeviceUtils.keepScreenOn(this);
        initViews();
        parseIntent(getIntent());
        initViewPager();
        dialog = AppHolder.getViewHelper()
                .createMaxDeviceDialog(this, this);
        connectModeManager.switchMode(this, false);
        connectModeManager.setCurrentMode(this);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(logTag, "PhotoActivity onDestroy===" + hashCode());
        // A preparation still running is cancelled, so it cannot bind a server for a destroyed
        // screen.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        httpServer = null;
        if (photoLogic != null) {
            photoLogic.removeObserver();
        }
        photoLogic = null;
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        showPhoto(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position and the list are stored together, because onCreate restores the position
        // from the bundle and the list from ModelStore.
        outState.putInt(KEY_PHOTO_POSITION, currentPosition);
        ModelStore.getInstance()
                .put(KEY_PHOTO_LIST, photos);
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        // A newer quick share closes the screens that earlier ones opened.
        disposables.add(EventBus.observable(ActionMessage.class,
                "quick_share_exit_all").subscribe(message -> {
                    if (quickShare) {
                        finish();
                    }
                }));

        // Each of these actions is handled by the switch below.
        String[] mainArrays = {
                "PhotoLogic.action_response_failure",
                "PhotoLogic.action_response_success",
                "PhotoLogic.action_server_deny",
                "PhotoLogic.action_response_out_of_range",
                "PhotoLogic.action_server_exit",
                "PhotoLogic.action_response_lcx_ip",
                "PhotoLogic.action_get_upload_success",
                "PhotoLogic.action_get_upload_fail",
                "PhotoLogic.action_server_rotate"};
        Disposable rxSubscription = EventBus.observable(PhotoAction.class, mainArrays)
                .subscribe(new Consumer<PhotoAction>() {
                    @Override
                    public void accept(PhotoAction action) throws Exception {
                        switch (action.getAction()) {
                            case "PhotoLogic.action_response_failure":
                                // errorThreshold is never assigned in this class and stays 0, so a
                                // failure whose arg1 is 0 or more is handled here.
                                if (errorThreshold <= action.getArg1()) {
                                    connectModeManager.initMode(PhotoActivity.this);
                                    ToastUtils.show(PhotoActivity.this, action.getArg2());
                                    if (currentImageView != null) {
                                        currentImageView.zoomTo(0.5, 0.5, 1, false);
                                    }
                                    reportFailure();
                                }
                                break;
                            case "PhotoLogic.action_response_out_of_range":
                                connectModeManager.initMode(PhotoActivity.this);
                                // The dialog is built in onCreate through the view helper.
                                dialog.show();
                                reportFailure();
                                break;
                            case "PhotoLogic.action_response_lcx_ip":
                                LcxServerResponse response = (LcxServerResponse) action.getMessage();
                                onLcxIpResponse(response);
                                break;
                            case "PhotoLogic.action_response_success":
                                connectModeManager.initMode(PhotoActivity.this);
                                break;
                            case "PhotoLogic.action_server_exit":
                                connectModeManager.initMode(PhotoActivity.this);
                                // When arg1 is 2 a tip dialog is shown first and the screen exits
                                // when it runs its callback. Any other value exits at once.
                                if (action.getArg1() == 2) {
                                    AppHolder.getViewHelper()
                                            .showTipDialog(PhotoActivity.this, getString(R.string.race_screen),
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            exitActivity(true);
                                                        }
                                                    });
                                } else {
                                    exitActivity(true);
                                }
                                break;
                            case "PhotoLogic.action_server_deny":
                                connectModeManager.initMode(PhotoActivity.this);
                                connectModeManager.applyMode(PhotoActivity.this, false);
                                break;
                            case "PhotoLogic.action_get_upload_success":
                                // Only the first success since the screen opened, or since
                                // reportFailure reset the time, starts the running interval.
                                if (runningStartTime == 0) {
                                    runningStartTime = SystemClock.elapsedRealtime();
                                }
                                onUploadSuccess(action.getArg2());
                                if (currentImageView != null) {
                                    currentImageView.zoomTo(0.5, 0.5, 1, false);
                                }
                                break;
                            case "PhotoLogic.action_get_upload_fail":
                                // Uri-mode photos have no path and are ignored here, as are
                                // failures for a path other than the current one without its first
                                // character.
                                if (TextUtils.isEmpty(photos.get(currentPosition)
                                        .getPath()) || !photos.get(currentPosition)
                                        .getPath()
                                        .substring(1)
                                        .equals(action.getArg2())) {
                                    return;
                                }
                                // A failure count below the threshold is ignored; otherwise the
                                // screen reports and exits.
                                if (errorThreshold > action.getArg1()) {
                                    return;
                                }
                                Logger.info(logTag,
                                        "upload fail: " + action.getArg2() + ", " + action.getObj());
                                connectModeManager.initMode(PhotoActivity.this);
                                ToastUtils.show(PhotoActivity.this, getString(R.string.transmit_failed));
                                reportFailure();
                                exitActivity(false);
                                break;
                            case "PhotoLogic.action_server_rotate":
                                // The server sends the rotation as a Double in the params.
                                currentImageView.setRotationTo(((Double) action.getParams()).floatValue());
                                break;
                            default:
                                break;
                        }
                    }
                });
        disposables.add(rxSubscription);
        // Scale events carry a PlayParams with centre and scale; unlike the local reset, the last
        // flag is true.
        Disposable scaleSubscription = EventBus.observable(PhotoAction.class, "PhotoLogic.action_get_server_scale")
                .subscribe(EventBus.paramsConsumer(
                        new Consumer<PhotoAction<PlayParams>>() {
                            @Override
                            public void accept(PhotoAction<PlayParams> scaleAction) throws Exception {
                                if (currentImageView != null) {
                                    currentImageView.zoomTo(scaleAction.getParams()
                                                    .getCenterX(),
                                            scaleAction.getParams()
                                                    .getCenterY(),
                                            scaleAction.getParams()
                                                    .getScale(), true);
                                }
                            }
                        }));
        disposables.add(scaleSubscription);
    }

    @Override
    public void onCloseRequest() {
        // Calls finish directly, without exitActivity, so no exit or window-count actions are
        // posted.
        stopServer();
        finish();
    }

    @Override
    protected void handleBack() {
        exitActivity(false);
        StatisticsUtil.onEvent("client_photo_back");
    }

    @Override
    protected boolean needCheckConnection() {
        return true;
    }

    /**
     * 不经本地路径，直接绑定照片并播放
     *
     * @param position 当前的位置
     */
    private void playPhotoAt(int position) {
        // Same steps as onPhotoPrepared, but the photo is bound at once with its uri and no file
        // is prepared.
        bindAndStartServer(position);
        if (!finishing) {
            boolean isInSameNetworkWithServer = AppConfig.getInstance()
                    .isInSameNetworkWithServer();
            Logger.debug(logTag, "isInSameNetworkWithServer: " + isInSameNetworkWithServer);
            if (AppConfig.getInstance()
                    .isLcxEnabled() && !isInSameNetworkWithServer) {
                EventBus.getInstance().post(new PhotoAction<>("PhotoLogic.action_request_lcx_ip"));
            } else {
                sendPlayAction();
            }
        }
    }

    /**
     * 创建传输用的client对象，并设置回调
     */
    private void createVenom() {
        Logger.debug(logTag, "create Venom");
        venom = new Venom();
        // The returned buffer identifies this client in setClientObserver, startClient, stopClient
        // and releaseClient.
        clientBuffer = venom.createClient();
        venom.setClientObserver(clientBuffer, new IVenomClientObserver() {
            @Override
            public void onConnectStateCallback(boolean enable) {
                // Play is sent only when the client reports a working connection, and the call is
                // posted to the UI thread.
                if (enable) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendPlayAction();
                        }
                    });
                }
            }
        });
    }

    /**
     * 使用异步方式，准备好可以原图投屏的uri或文件路径
     *
     * @param position 当前的position
     */
    private void loadPhotoAsync(int position) {
        Photo photo = photos.get(position);
        // A preparation still in flight for the former page is cancelled, so it does not bind the
        // server to that page or send its play request.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // The file is prepared on an io thread and the result delivered on the main thread. A
        // value sets the path and completion calls onPhotoPrepared. An error goes to
        // onPrepareError only, so no server starts.
        loadDisposable = Observable.just(
                photo)
                .flatMap(p -> {
                    // photo and p are the same object, passed as both the original and the source.
                    return loadPhotoFile(photo, p);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    setPhotoPath(photo, s);
                }, throwable -> {
                    onPrepareError(throwable);
                }, () -> {
                    onPhotoPrepared(position);
                });
    }
}
