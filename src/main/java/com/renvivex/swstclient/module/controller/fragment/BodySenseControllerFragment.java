/*
 * Turns the phone's gyroscope into pointer motion and pairs it with touch areas for clicks and
 * scrolling. onActivityCreated registers a gyroscope listener, starts a PointerMover, and builds a
 * TouchController. The TouchController receives touches from the mouse and scroller images and
 * calls back into the GestureListener methods here, which post mouse actions on the EventBus.
 * Gyroscope readings go straight to the PointerMover instead of the bus. onStart and onStop
 * register and unregister the listener as the fragment starts and stops, and onDestroyView stops
 * the mover and releases the touch controller.
 */
package com.renvivex.swstclient.module.controller.fragment;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import com.renvivex.swstclient.module.base.util.FloatUtils;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.controller.R;
import com.renvivex.swstclient.module.controller.util.PointerMover;
import com.renvivex.swstclient.module.controller.util.TouchController;

import app.AppHolder;
import com.renvivex.swstclient.module.controller.util.TouchController.GestureListener;

public class BodySenseControllerFragment extends BaseFragment implements View.OnTouchListener, GestureListener {

    private PointerMover mouseController;
    private TouchController touchController;

    /**
     * Previous gyroscope x and z rates, compared against each new event to skip unchanged
     * readings.
     */
    private float lastSensorX;
    private float lastSensorZ;
    private SensorListener sensorListener;
    private Sensor sensor;
    private SensorManager sensorManager;

    private View rootView;
    private ImageView mouseImage;
    private ImageView scrollImage;
    private TextView hintText;
    /**
     * Size of the scroller image, sent with every scroll; it stays 0 by 0 until the posted read
     * runs after layout.
     */
    private Point viewSize = new Point();

    /**
     * Sets sensorManager, so onStart only registers the listener once this has run from
     * onActivityCreated.
     */
    private void startSensing() {
        sensorListener = new SensorListener();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // On a device without a gyroscope a toast is shown, and setup carries on after it.
        if (sensor == null) {
            ToastUtils.show(getActivity(), getString(R.string.remote_nosupport));
        }
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        mouseController = new PointerMover();
        mouseController.start();
    }

    private void initViews() {
        mouseImage = rootView.findViewById(R.id.controller_mouse_imageView);
        scrollImage = rootView.findViewById(R.id.controller_scroller_imageView);
        hintText = rootView.findViewById(R.id.controller_hint_textView);
        // Receiver type 2 swaps in the Android click hint for this label.
        if (AppHolder.getInstance().getConfig().getReceiverType() == 2) {
            hintText.setText(getString(R.string.remote_click_android_tips));
        }

        mouseImage.setOnTouchListener(this);
        scrollImage.setOnTouchListener(this);
        mouseImage.setClickable(true);
        scrollImage.setClickable(true);

        // Width and height are only known once the view is laid out, so the read is queued on the
        // view instead of done here.
        scrollImage.post(new Runnable() {
            @Override
            public void run() {
                viewSize.x = scrollImage.getWidth();
                viewSize.y = scrollImage.getHeight();
            }
        });
    }

    public static BodySenseControllerFragment newInstance() {
        return new BodySenseControllerFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startSensing();
        // Created after onCreateView has attached the touch listeners, so onTouch has to allow for
        // the controller not existing yet.
        touchController = new TouchController(getActivity());
        touchController.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_body_sense_controller, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mouseController != null) {
            mouseController.stop();
        }

        sensorListener = null;

        if (touchController != null) {
            touchController.release();
            touchController = null;
        }
        // A fresh size for the next view, which its own posted read fills in.
        viewSize = new Point();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (sensorManager != null) {
            // Registers at the fastest rate each time the fragment starts, matching the
            // unregistration in onStop.
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches before onActivityCreated or after onDestroyView find no touch controller and are
        // reported unhandled.
        boolean handled = false;
        if (touchController != null) {
            handled = touchController.handleTouch(v.getId(), event);
        }
        return handled;
    }

    @Override
    public void onLeftClick(int id) {
        // Only the mouse image gives left clicks; taps on the scroller are ignored here.
        if (id == R.id.controller_mouse_imageView) {
            EventBus.getInstance().postBuffered(
                    new MouseControllerAction<>("MouseControllerLogic.action_left_single_click"));
        }
    }

    @Override
    public void onPressDown(int id) {

    }

    @Override
    public void onPressUp(int id) {

    }

    @Override
    public void onMove(int id, float offsetX, float offsetY) {

    }

    @Override
    public void onRightClick(int id) {
        if (id == R.id.controller_mouse_imageView) {
            EventBus.getInstance().postBuffered(
                    new MouseControllerAction<>("MouseControllerLogic.action_right_single_click"));
        }
    }

    @Override
    public void onScroll(int id, float distance) {
        if (id == R.id.controller_scroller_imageView) {
            // Pairs the scroll distance with the scroller's measured size from viewSize.
            MotionParams motionParams = new MotionParams(viewSize, distance);
            Action action = new MouseControllerAction<>("MouseControllerLogic.action_mouse_scroll");
            action.setParams(motionParams);
            EventBus.getInstance().postBuffered(action);
        }
    }

    private class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] and values[2] are the rotation rates about the device's x and z axes, in
            // radians per second.
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float sensorValueX = event.values[0];
                float sensorValueZ = event.values[2];

                // Moves the pointer only when either rate differs from the previous event. For
                // example, x = 0.2 and z = -0.5 give a move of (5, -2), and the same pair arriving
                // again sends no move.
                if (!FloatUtils.isNearlyEqual(sensorValueX, lastSensorX) || !FloatUtils.isNearlyEqual(sensorValueZ, lastSensorZ)) {
                    mouseController.move(
                            -10.0f * sensorValueZ,
                            -10.0f * sensorValueX,
                            0.0d
                    );
                }

                // Updated on every gyroscope event, whether or not a move was sent.
                lastSensorX = sensorValueX;
                lastSensorZ = sensorValueZ;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
