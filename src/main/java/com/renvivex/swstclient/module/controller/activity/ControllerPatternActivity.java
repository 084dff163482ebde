/*
 * Lets the user pick a controller pattern from a three-item gallery, with a matching row of
 * indicator dots and a label taken from controller_pattern_array. Gallery positions 0, 1 and 2
 * equal the PATTERN_ constants. ControllerActivity opens this screen through start, passing its
 * current pattern as the starting position. Tapping a dot or swiping the gallery keeps the dots,
 * gallery and label in step, and clicking a gallery item returns that position as the chosen
 * pattern.
 */
package com.renvivex.swstclient.module.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.activity.BaseActivity;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.controller.R;
import com.renvivex.swstclient.module.controller.adapter.ControllerGalleryAdapter;
import com.renvivex.swstclient.module.controller.view.CustomGallery;

public class ControllerPatternActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {


    /**
     * Each pattern value is also a gallery position and an index into the label array; for
     * example, PATTERN_KEY_PRESS (2) shows patterns[2].
     */
    public static final int PATTERN_TOUCH_PAD = 0;
    public static final int PATTERN_BODY_SENSE = 1;
    public static final int PATTERN_KEY_PRESS = 2;
    private CustomGallery gallery;
    private String[] patterns;
    private TextView labelView;
    private ImageView closeView;
    private ImageView bodySenseView;
    private ImageView touchPadView;
    private ImageView keyPressView;
    private ControllerGalleryAdapter adapter;
    /**
     * This extra holds the starting gallery position, filled in by start; setSelection defaults it
     * to 0.
     */
    private static final String KEY_POSITION_EXTRA = "key_position";

    private void initData() {
        patterns = getResources().getStringArray(R.array.controller_pattern_array);
    }

    private void initConContent() {
        gallery = findViewById(R.id.controller_pattern_gallery);
        adapter = new ControllerGalleryAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);
        gallery.setOnItemSelectedListener(this);
    }

    /**
     * The position must be a valid index into patterns, because the label is read before the
     * switch. A value outside 0 to 2 leaves every dot in the normal state set by resetSelect.
     */
    private void setSelection() {
        Intent intent = getIntent();
        int position = intent.getIntExtra(KEY_POSITION_EXTRA, 0);
        gallery.setSelection(position);
        labelView.setText(patterns[position]);
        switch (position) {
            case 0:
                touchPadView.setImageResource(R.drawable.icon_controller_pattern_point_selected);
                break;
            case 1:
                bodySenseView.setImageResource(R.drawable.icon_controller_pattern_point_selected);
                break;
            case 2:
                keyPressView.setImageResource(R.drawable.icon_controller_pattern_point_selected);
                break;
            default:
                break;
        }
    }

    private void initTopContent() {
        labelView = findViewById(R.id.controller_pattern_textView);
        closeView = findViewById(R.id.controller_pattern_close_imageView);
        bodySenseView = findViewById(R.id.controller_point_body_sense_imageView);
        touchPadView = findViewById(R.id.controller_point_touch_pad_imageView);
        keyPressView = findViewById(R.id.controller_point_key_press_imageView);

        closeView.setOnClickListener(this);
        bodySenseView.setOnClickListener(this);
        touchPadView.setOnClickListener(this);
        keyPressView.setOnClickListener(this);

        // All three dots start in the normal state; setSelection then highlights one of them.
        resetSelect();
    }

    private void resetSelect() {
        bodySenseView.setImageResource(R.drawable.icon_controller_pattern_point_normal);
        touchPadView.setImageResource(R.drawable.icon_controller_pattern_point_normal);
        keyPressView.setImageResource(R.drawable.icon_controller_pattern_point_normal);
    }

    /**
     * Each select method clears every dot first, so only one dot is highlighted, then moves the
     * gallery and the label to the same index.
     */
    private void selectBodySense() {
        resetSelect();
        bodySenseView.setImageResource(R.drawable.icon_controller_pattern_point_selected);
        gallery.setSelection(1);
        labelView.setText(patterns[1]);
    }

    private void selectKeyPress() {
        resetSelect();
        keyPressView.setImageResource(R.drawable.icon_controller_pattern_point_selected);
        gallery.setSelection(2);
        labelView.setText(patterns[2]);
    }

    private void selectTouchPad() {
        resetSelect();
        touchPadView.setImageResource(R.drawable.icon_controller_pattern_point_selected);
        gallery.setSelection(0);
        labelView.setText(patterns[0]);
    }

    /**
     * The picker is opened for a result, so ControllerActivity.onActivityResult receives the
     * choice under PATTERN_REQUEST_CODE.
     */
    public static void start(Activity activity, int position) {
        Intent intent = new Intent(activity, ControllerPatternActivity.class);
        intent.putExtra(KEY_POSITION_EXTRA, position);
        activity.startActivityForResult(intent, ControllerActivity.PATTERN_REQUEST_CODE);
    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    @Override
    protected boolean isTopBarEnabled() {
        return false;
    }

    @Override
    protected void handleBack() {

    }

    @Override
    public void finish() {
        adapter = null;
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.controller_pattern_close_imageView) {
            // Finishing without setResult gives ControllerActivity null data, so the pattern stays
            // unchanged.
            finish();
        } else if (id == R.id.controller_point_body_sense_imageView) {
            selectBodySense();
        } else if (id == R.id.controller_point_touch_pad_imageView) {
            selectTouchPad();
        } else if (id == R.id.controller_point_key_press_imageView) {
            selectKeyPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller_pattern);
        DeviceUtils.keepScreenOn(this);
        // The order matters: patterns, the dot views and the gallery must all be assigned before
        // setSelection reads them.
        initData();
        initTopContent();
        initConContent();
        setSelection();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The clicked position becomes the pattern; for example, clicking the key-press item
        // returns 2.
        intent.putExtra(ControllerActivity.EXTRA_KEY_PATTERN, position);
        // The result code is PATTERN_REQUEST_CODE (1), not RESULT_OK; ControllerActivity checks
        // only the request code and non-null data, so the choice is still applied.
        setResult(ControllerActivity.PATTERN_REQUEST_CODE, intent);
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the dots and the label in step while the gallery is swiped; each select method
        // also moves the gallery to the same position.
        switch (position) {
            case 0:
                selectTouchPad();
                // 统计模式选择触控
                StatisticsUtil.onEvent("client_remote_mode_touchpad");
                break;
            case 1:
                selectBodySense();
                // 统计模式选择体感
                StatisticsUtil.onEvent("client_remote_mode_motion");
                break;
            case 2:
                // Key press is selected without a statistics event, unlike the other two
                // positions.
                selectKeyPress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
