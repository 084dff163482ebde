/*
 * The remote desktop screen: a TextureView that ScreenDecoder renders into, with a connecting
 * overlay, a tools strip and a close button on top. The decoder starts in the constructor, and the
 * surface callbacks later give it the surface and record the render size. Once both the render
 * size and the remote size are known, calculateRenderArea fits the remote aspect ratio into the
 * surface and passes that rectangle to the touch handler. Only touches inside the rectangle are
 * forwarded. The first frame posts a success action and shows the tools, and the quit controls
 * post actions on the EventBus.
 */
package com.renvivex.swstclient.module.desktop.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import obvara.connection.DataPacket;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.desktop.R;
import com.renvivex.swstclient.module.desktop.decoder.ScreenDecoder;
import com.renvivex.swstclient.module.desktop.touch.RemoteTouchHandler;

/**
 * 远控画面 view
 * 远控画面的父容器
 */
public class RemoteScreenContainer extends RelativeLayout implements View.OnTouchListener{

    private static final String TAG = "RemoteScreenContainer";

    /**
     * The drawn picture's area in view pixels. It stays empty until calculateRenderArea runs, so
     * onTouch forwards nothing before then.
     */
    private Rect renderRect = new Rect();

    /**
     * Stops the first surface callback from recalculating. Size changes and new remote sizes still
     * recalculate.
     */
    private boolean areaReady = false;

    /**
     * 渲染画面大小
     */
    private Point renderSize;

    /**
     * 远端桌面大小
     */
    private Size remoteSize;

    private RemoteTouchHandler touchHandler;

    private View keyBackView;

    private RemoteScreenBtnGroupView toolsView;

    private Button closeButton;

    private ScreenDecoder decoder;
    private TextureView textureView;

    private RemoteDesktopConnectingView connectingView;

    private boolean connected;

    public RemoteScreenContainer(Context context) {
        this(context, null);
    }

    public RemoteScreenContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The decoder must exist before the touch handler, which takes its screen info.
     */
    public RemoteScreenContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDecoder(context);
        initViews(context);
        touchHandler = new RemoteTouchHandler(context);
        touchHandler.setScreenInfo(decoder.getScreenInfo());
    }

    /**
     * Fits the remote aspect ratio into the render size, centred, and returns early if either size
     * is missing. For render 1920x1080 and remote 1280x1024, the render is wider, so height is
     * 1080 and width is (int)(1.25*1080)=1350. The left offset is 960-675=285, giving the rect
     * (285,0,1635,1080). A narrower render uses full width with bars above and below.
     */
    private void calculateRenderArea() {
        if (renderSize == null || remoteSize == null) {
            return;
        }
        int renderWidth = renderSize.x;
        int renderHeight = renderSize.y;

        double renderRatio = (double) renderWidth / (double) renderHeight;
        double remoteRatio = (double) remoteSize.getWidth() / (double) remoteSize.getHeight();

        if (renderRatio > remoteRatio) {
            int showHeightPx = renderHeight;
            int showWidthPx = (int) (remoteRatio * showHeightPx);
            int leftOffset = renderWidth / 2 - showWidthPx / 2;
            int topOffset = 0;
            int rightEnd = showWidthPx + leftOffset;
            int bottomEnd = showHeightPx + topOffset;
            renderRect.set(leftOffset, topOffset, rightEnd, bottomEnd);
        } else {
            int showWidthPx = renderWidth;
            int showHeightPx = (int) ((double) remoteSize.getHeight() / (double) remoteSize.getWidth() * showWidthPx);
            int leftOffset = 0;
            int topOffset = (renderSize.y / 2) - (showHeightPx / 2);
            int rightEnd = showWidthPx + leftOffset;
            int bottomEnd = showHeightPx + topOffset;
            renderRect.set(leftOffset, topOffset, rightEnd, bottomEnd);
        }
        Logger.info(TAG, "calculate real render area: " + renderRect.toString());
        touchHandler.setRenderArea(renderRect);
        areaReady = true;
    }

    /**
     * Configured and started before any surface exists. The real surface and its size arrive in
     * onSurfaceTextureAvailable.
     */
    private void initDecoder(Context context) {
        decoder = new ScreenDecoder();
        decoder.setRenderMode(1, 1);
        decoder.configure(1080, 1920);
        decoder.start();
        decoder.setBackgroundColor(context.getResources().getColor(R.color.black_33));
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.remote_screen_container_layout, this);
        toolsView = findViewById(R.id.remote_screen_tools_views);
        closeButton = findViewById(R.id.controlled_quit_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.quit"));
            }
        });
        // Both posts run in queue order, so the tools end up invisible until the first frame calls
        // showTools.
        showTools();
        hideTools();
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                decoder.setSurface(surface);
                decoder.setSurfaceSize(width, height);
                // The longer side is always stored as x, so the area is computed landscape
                // whatever the surface orientation.
                renderSize = new Point(Math.max(width, height), Math.min(width, height));
                if (!areaReady) {
                    // If the remote size is not known yet, this returns early and
                    // setRemoteScreenSize computes the area later.
                    calculateRenderArea();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                decoder.setSurfaceSize(width, height);
                renderSize = new Point(Math.max(width, height), Math.min(width, height));
                calculateRenderArea();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // By TextureView's contract, returning false means the view does not release the
                // SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        textureView.setOnTouchListener(this);
        keyBackView = findViewById(R.id.remote_screen_key_back);
        toolsView.initOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the tapped button's tag, so the tags set in RemoteScreenBtnGroupView
                // decide the action.
                EventBus.getInstance().post(new ActionMessage<>((String) v.getTag()));
            }
        });
        connectingView = findViewById(R.id.remote_screen_connecting_view);
        connectingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.quit"));
                StatisticsUtil.onEvent("client_desktop_mirror_cancel");
            }
        });
    }

    private void hideTools() {
        toolsView.post(new Runnable() {
            @Override
            public void run() {
                toolsView.setVisibility(INVISIBLE);
            }
        });
    }

    private void showTools() {
        toolsView.post(new Runnable() {
            @Override
            public void run() {
                toolsView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Re-enables the tool buttons that showConnecting disabled while the overlay covered the
     * screen.
     */
    public void hideConnecting() {
        connectingView.setVisibility(GONE);
        toolsView.setItemsEnable(true);
    }

    /**
     * The first frame posts success and shows the tools exactly once. Every frame, including the
     * first, goes to the decoder.
     */
    public void renderFrame(DataPacket data) {
        if (!connected) {
            EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.success"));
            connected = true;
            showTools();
        }
        if (decoder != null) {
            decoder.inputVideoData(data);
        }
    }

    /**
     * Stops the decoder and asks for its release. The container keeps its reference.
     */
    public void stopDecoding() {
        if (decoder != null) {
            decoder.stop();
            decoder.requestRelease();
        }
    }

    public void showConnecting() {
        connectingView.setVisibility(VISIBLE);
        toolsView.setItemsEnable(false);
    }

    /**
     * Touches outside renderRect, such as on letterbox bars, are dropped. Returning true consumes
     * them either way, and the handler receives keyBackView as its view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean contains = renderRect.contains((int) event.getX(),(int) event.getY());
        if (contains) {
            touchHandler.onTouch(keyBackView, event);
        }
        return true;
    }

    public void setRemoteScreenSize(Size size) {
        remoteSize = size;
        // A new remote size recalculates the area once the surface size is known.
        if (renderSize != null) {
            calculateRenderArea();
        }
    }

}
