/*
 * Works as a touch pad: a pad image moves the pointer, a scroller image scrolls, and two labels
 * act as the left and right mouse buttons. Touches on all four views go through onTouch to a
 * TouchController. It calls back into the GestureListener methods here with the view id, and these
 * post MouseControllerActions on the EventBus. Pointer moves carry offsetPoint and scrolls carry
 * scrollPoint, both filled in from view sizes after layout. The TouchController exists from
 * onActivityCreated until onDestroyView.
 */
package com.renvivex.swstclient.module.controller.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.Action;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.component.params.MotionParams;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;
import com.renvivex.swstclient.module.controller.R;
import com.renvivex.swstclient.module.controller.util.TouchController;

import app.AppHolder;
import com.renvivex.swstclient.module.controller.util.TouchController.GestureListener;

public class TouchPadControllerFragment extends BaseFragment implements View.OnTouchListener, GestureListener {

    private TextView leftKeyText;
    private TouchController touchController;

    private ImageView touchPadImage;
    private ImageView scrollImage;
    private TextView rightKeyText;
    private View rootView;
    /**
     * Holds the pad's longer side in both x and y; 0 by 0 until the posted read runs.
     */
    private Point offsetPoint = new Point();
    /**
     * Width and height of the scroller image; 0 by 0 until the posted read runs.
     */
    private Point scrollPoint = new Point();

    private void initViews() {
        leftKeyText = rootView.findViewById(R.id.controller_leftKey_textView);
        rightKeyText = rootView.findViewById(R.id.controller_rightKey_textView);
        touchPadImage = rootView.findViewById(R.id.controller_touchPad_imageView);
        scrollImage = rootView.findViewById(R.id.controller_scroller_imageView);
        // Receiver type 2 relabels the right button with the back string.
        if (AppHolder.getInstance().getConfig().getReceiverType() == 2) {
            rightKeyText.setText(getString(R.string.back));
        }

        leftKeyText.setOnTouchListener(this);
        rightKeyText.setOnTouchListener(this);
        touchPadImage.setOnTouchListener(this);
        scrollImage.setOnTouchListener(this);

        leftKeyText.setClickable(true);
        rightKeyText.setClickable(true);
        touchPadImage.setClickable(true);
        scrollImage.setClickable(true);

        touchPadImage.post(new Runnable() {
            @Override
            public void run() {
                // Takes the longer side, so a 600 by 400 pad makes offsetPoint (600, 600).
                int maxMoveDistance = touchPadImage.getWidth() > touchPadImage.getHeight() ?
                        touchPadImage.getWidth() : touchPadImage.getHeight();
                offsetPoint.x = maxMoveDistance;
                offsetPoint.y = maxMoveDistance;
            }
        });

        scrollImage.post(new Runnable() {
            @Override
            public void run() {
                scrollPoint.x = scrollImage.getWidth();
                scrollPoint.y = scrollImage.getHeight();
            }
        });
    }

    public static TouchPadControllerFragment newInstance() {
        return new TouchPadControllerFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after onCreateView has attached the touch listeners, so onTouch has to allow for
        // a missing controller.
        touchController = new TouchController(getActivity());
        touchController.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_touch_bar_controller, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (touchController != null) {
            touchController.release();
            touchController = null;
        }
        // Fresh sizes for the next view, which its own posted reads fill in.
        offsetPoint = new Point();
        scrollPoint = new Point();
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if (touchController != null) {
            int id = v.getId();
            // Each touch event on the left and right labels is reported to pressKey before
            // handleTouch runs, not just touch-down.
            if (id == R.id.controller_leftKey_textView || id == R.id.controller_rightKey_textView) {
                touchController.pressKey(id);
            }

            handled = touchController.handleTouch(v.getId(), event);
        }
        return handled;
    }

    @Override
    public void onLeftClick(int id) {
        // Only taps on the pad give a left click; the left label sends separate down and up
        // actions instead.
        if (id == R.id.controller_touchPad_imageView) {
            EventBus.getInstance().postBuffered(
                    new MouseControllerAction<>("MouseControllerLogic.action_left_single_click"));
        }
    }

    @Override
    public void onPressDown(int id) {
        // Button labels send down here and up in onPressUp, so a mouse button stays held for as
        // long as its label is pressed.
        if (id == R.id.controller_leftKey_textView) {
            EventBus.getInstance().postBuffered(
                    new MouseControllerAction<>("MouseControllerLogic.action_left_down"));
        } else if (id == R.id.controller_rightKey_textView) {
            EventBus.getInstance().postBuffered(
                    new MouseControllerAction<>("MouseControllerLogic.action_right_down"));
        }
    }

    @Override
    public void onPressUp(int id) {
        if (id == R.id.controller_leftKey_textView) {
            EventBus.getInstance().postBuffered(
                    new MouseControllerAction<>("MouseControllerLogic.action_left_up"));
        } else if (id == R.id.controller_rightKey_textView) {
            EventBus.getInstance().postBuffered(
                    new MouseControllerAction<>("MouseControllerLogic.action_right_up"));
        }
    }

    @Override
    public void onMove(int id, float offsetX, float offsetY) {
        if (id == R.id.controller_touchPad_imageView) {
            Action action = new MouseControllerAction<>("MouseControllerLogic.action_mouse_offset_move");
            // Sends the gesture's offsets together with offsetPoint, the pad's longer side in both
            // axes.
            action.setParams(new MotionParams(offsetX, offsetY, offsetPoint));
            EventBus.getInstance().postBuffered(action);
        }
    }

    /**
     * The pad gives no right click; right-button input comes only from the right label's down and
     * up actions.
     */
    @Override
    public void onRightClick(int id) {

    }

    @Override
    public void onScroll(int id, float distance) {
        if (id == R.id.controller_scroller_imageView) {
            // Pairs the scroll distance with the scroller's measured size from scrollPoint.
            MotionParams motionParams = new MotionParams(scrollPoint, distance);
            Action action = new MouseControllerAction<>("MouseControllerLogic.action_mouse_scroll");
            action.setParams(motionParams);
            EventBus.getInstance().postBuffered(action);
        }
    }
}
