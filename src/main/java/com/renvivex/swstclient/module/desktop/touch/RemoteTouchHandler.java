/*
 * Turns each touch on the rendered picture into a RemoteTouchMessage. The message carries the
 * action, the pointer id and the remote pixel position of the pointer that changed. Set the render
 * area and ScreenInfo before touches arrive. The remote size comes from an EventBus action, and
 * ScreenInfo's decoded size is used until that action arrives.
 */
package com.renvivex.swstclient.module.desktop.touch;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import app.AppHolder;

import com.renvivex.obvara.protocol.remotedesktop.RemoteTouchMessage;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.component.params.MotionParams;
import com.renvivex.swstclient.module.desktop.decoder.ScreenDecoder;

/**
 * Sends the touches on the shown picture to the receiver (4/4), each pointer mapped from the render
 * area to the remote screen's pixels.
 */
public class RemoteTouchHandler {

    private final Rect renderArea = new Rect();
    private ScreenDecoder.ScreenInfo screenInfo;
    private int remoteWidth;
    private int remoteHeight;

    /**
     * The receiver's screen size comes with its answer to the desktop request; until then the
     * decoded picture's size stands for it.
     */
    public RemoteTouchHandler(Context context) {
        EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_remote_size").subscribe(event -> {
            MotionParams size = (MotionParams) event.getParams();
            remoteWidth = size.getWidth();
            remoteHeight = size.getHeight();
        });
    }

    public void setScreenInfo(ScreenDecoder.ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
    }

    public void setRenderArea(Rect area) {
        renderArea.set(area);
    }

    public boolean onTouch(View view, MotionEvent event) {
        int width = remoteWidth > 0 ? remoteWidth : screenInfo.getWidth();
        int height = remoteWidth > 0 ? remoteHeight : screenInfo.getHeight();
        // With no render area or no known width, the touch is not consumed and nothing is sent.
        if (renderArea.isEmpty() || width == 0) {
            return false;
        }
        // getActionIndex names the pointer that went down or up. For a move it is 0, so a move
        // sends only the first pointer's position.
        int index = event.getActionIndex();
        RemoteTouchMessage message = new RemoteTouchMessage();
        message.setAction(event.getActionMasked());
        message.setPointerId(event.getPointerId(index));
        // Float arithmetic, then rounding. Example: x 600 in an area spanning 100 to 1100 on a
        // 1920-wide remote gives (600 - 100) * 1920 / 1000 = 960.
        message.setX(Math.round((event.getX(index) - renderArea.left) * width / renderArea.width()));
        message.setY(Math.round((event.getY(index) - renderArea.top) * height / renderArea.height()));
        AppHolder.getMessageHelper().sendMessage((byte) 4, (byte) 4, message);
        return true;
    }
}
