/*
 * A floating mark toolbar with pen, eraser and clean buttons that can be dragged vertically. Each
 * button click sends a MarkModeMessage through the shared message helper and records a statistics
 * event. currentModeId holds the selection, and a pen tap either returns to the pen or, if the pen
 * is already selected, advances ColorState to the next colour. Touch events are read in
 * dispatchTouchEvent to move the bar and are then passed on, so the buttons still get their
 * clicks. attachTo and detachFrom add and remove the bar, and a detach also resets the pen colour.
 */
package com.renvivex.swstclient.module.desktop.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.AppHolder;

import com.renvivex.obvara.protocol.remotedesktop.MarkModeMessage;
import com.renvivex.swstclient.module.base.api.IMessageHelper;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.desktop.R;

public class MarkBarView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "MarkBarView";

    private Context context;

    private static final int DEFAULT_MARK_MODE = R.id.mark_btn_pen;

    /**
     * Radio id of the last chosen mode, which pen taps compare with DEFAULT_MARK_MODE. The clean
     * button never changes it.
     */
    private int currentModeId = DEFAULT_MARK_MODE;

    protected View rootView;

    private ColorState colorState;

    private RadioButton penButton;

    private RadioGroup modeGroup;

    /**
     * Shorter screen side in pixels, taken once at construction and used by clampY as the base of
     * the upper bound.
     */
    private int screenSize;

    private IMessageHelper messageHelper;

    private boolean attached = false;

    public MarkBarView(@NonNull Context context) {
        super(context);
        this.context = context;
        colorState = new ColorState();
        // With attachToRoot true, inflate returns its root, so rootView is this view itself and
        // the layout's views become its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.mark_bar_layout, this, true);
        modeGroup = rootView.findViewById(R.id.mark_radio_group);
        // Only the pen button is kept, because its icon and text colour follow the colour state.
        // The eraser and clean buttons just get this click listener.
        penButton = rootView.findViewById(DEFAULT_MARK_MODE);
        penButton.setOnClickListener(this);
        rootView.findViewById(R.id.mark_btn_eraser).setOnClickListener(this);
        rootView.findViewById(R.id.mark_btn_clean).setOnClickListener(this);

        // Measuring with UNSPECIFIED specs gives the bar a measured size as soon as it is
        // constructed, before any parent lays it out.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthMeasureSpec, heightMeasureSpec);
        messageHelper = AppHolder.getMessageHelper();

        screenSize = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
    }

    /**
     * Maps the mode byte to an event: 0 is the pen with its colour name, 1 the eraser and 2 clean.
     * Any other value records nothing.
     */
    private void reportAction(byte mode, String penColor) {
        if (mode == 1) {
            StatisticsUtil.onEvent("client_desktop_mark_eraser");
        } else if (mode == 2) {
            StatisticsUtil.onEvent("client_desktop_mark_clean");
        } else if (mode == 0) {
            StatisticsUtil.onEvent("client_desktop_mark_pen", "color", penColor);
        }
    }

    /**
     * setPenColor both shows the reset colour on the pen button and reselects the pen.
     */
    private void restoreColor() {
        colorState.reset();
        setPenColor(colorState.getState().getColor());
    }

    /**
     * Eraser and clean pass colour 0. The command bytes 4 and 6 are fixed for every mode.
     */
    private void sendMarkMode(byte mode, int penColor) {
        MarkModeMessage markModeMessage = new MarkModeMessage();
        markModeMessage.setMode(mode);
        markModeMessage.setPenColor(penColor);
        messageHelper.sendCommand((byte) 4, (byte) 6, markModeMessage);
    }

    /**
     * In a RelativeLayout the bar wraps its content, pinned to the right edge and centred
     * vertically. Other parents get their default params.
     */
    public void attachTo(ViewGroup parent) {
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            parent.addView(this, params);
        } else {
            parent.addView(this);
        }
        attached = true;
    }

    /**
     * Changes only the local selection and sends no message, unlike an eraser click.
     */
    public void selectEraser() {
        currentModeId = R.id.mark_btn_eraser;
        modeGroup.check(currentModeId);
    }

    /**
     * Selects the pen without sending anything, so the next pen tap finds the pen current and
     * moves on to the next colour.
     */
    public void setPenColor(int color) {
        currentModeId = DEFAULT_MARK_MODE;
        colorState.setColor(color);
        ColorState.State state = colorState.getState();
        Drawable drawable = state.getDrawable(context);
        penButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        penButton.setTextColor(color);
        modeGroup.check(currentModeId);
    }

    public void detachFrom(ViewGroup parent) {
        restoreColor();
        parent.removeView(this);
        attached = false;
    }

    /**
     * The event always reaches super afterwards, so a drag that ends on a button can still click
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                moveBar(event);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private float touchStartY;
    private float touchStartRawY;

    private void recordTouchDown(MotionEvent event) {
        float y = event.getRawY();
        touchStartRawY = y;
        touchStartY = getY();
    }

    /**
     * Uses raw screen coordinates because view-relative ones shift as the bar moves. Starting at y
     * 200 with raw 500, a finger at raw 560 gives 260 before clamping.
     */
    private void moveBar(MotionEvent event) {
        float moveY = event.getRawY();
        float delta = moveY - touchStartRawY;
        float newY = touchStartY + delta;
        setY((int) clampY(newY));
    }

    /**
     * Keeps y within 0 to screenSize minus height. With 1080 and 400, 900 becomes 680. If height
     * exceeds screenSize, the result is 0.
     */
    protected float clampY(float y) {
        float min = 0f;
        float max = screenSize - getHeight();
        return Math.max(min, Math.min(y, max));
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * A pen tap from another mode resends the current colour without a statistics event. A pen tap
     * while the pen is selected changes the colour and reports it by state name.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.d(TAG, "onClick:" + id);
        if (id == R.id.mark_btn_pen) {
            if (currentModeId != DEFAULT_MARK_MODE) {
                currentModeId = DEFAULT_MARK_MODE;
                sendMarkMode((byte) 0, colorState.getState().getColor());
            } else {
                colorState.next();
                ColorState.State state = colorState.getState();
                Drawable drawable = state.getDrawable(context);
                penButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                penButton.setTextColor(state.getColor());
                sendMarkMode((byte) 0, state.getColor());
                reportAction((byte) 0, state.name());
            }
        } else if (id == R.id.mark_btn_eraser) {
            currentModeId = R.id.mark_btn_eraser;
            sendMarkMode((byte) 1, 0);
            reportAction((byte) 1, "");
        } else if (id == R.id.mark_btn_clean) {
            sendMarkMode((byte) 2, 0);
            reportAction((byte) 2, "");
        }
    }

}
