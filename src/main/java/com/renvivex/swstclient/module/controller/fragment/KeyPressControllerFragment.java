/*
 * Sends remote key presses. The volume, menu, home and back buttons post a MouseControllerAction
 * on click, while the five direction keys post one on touch-down. A direction press also swaps the
 * central disk to the matching highlighted drawable, and lifting or cancelling the touch puts the
 * neutral disk back. onCreateView looks up every view before bindListeners attaches this fragment
 * as their click or touch listener. All actions go out through EventBus.post.
 */
package com.renvivex.swstclient.module.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.Action;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;
import com.renvivex.swstclient.module.controller.R;

public class KeyPressControllerFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Index 0 is the neutral disk, and indexes 1 to 5 are up, left, center, right and down, the
     * order handleDirectionPress uses.
     */
    private static final int[] DISK_IMAGES = {
            R.drawable.icon_controller_disk_normal,
            R.drawable.icon_controller_disk_up,
            R.drawable.icon_controller_disk_left,
            R.drawable.icon_controller_disk_center,
            R.drawable.icon_controller_disk_right,
            R.drawable.icon_controller_disk_down
    };

    private ImageView volumeDownImage;
    private ImageView volumeUpImage;
    private ImageView menuImage;
    private ImageView homeImage;
    private ImageView backImage;
    private View rootView;
    private ImageView upKeyImage;
    private ImageView leftKeyImage;
    private ImageView centerKeyImage;
    private ImageView rightKeyImage;
    private ImageView downKeyImage;
    private ImageView diskImage;


    /**
     * Maps the touched key to the code sent as arg1: up 2, left 1, center 5, right 3, down 4. Any
     * other view keeps -1, sends nothing and leaves the disk unchanged.
     */
    private void handleDirectionPress(View v) {
        int direction = -1;

        if (v.getId() == R.id.controller_upKey_imageView) {
            direction = 2;
            diskImage.setImageResource(DISK_IMAGES[1]);
        } else if (v.getId() == R.id.controller_leftKey_imageView) {
            direction = 1;
            diskImage.setImageResource(DISK_IMAGES[2]);
        } else if (v.getId() == R.id.controller_centerKey_imageView) {
            direction = 5;
            diskImage.setImageResource(DISK_IMAGES[3]);
        } else if (v.getId() == R.id.controller_rightKey_imageView) {
            direction = 3;
            diskImage.setImageResource(DISK_IMAGES[4]);
        } else if (v.getId() == R.id.controller_downKey_imageView) {
            direction = 4;
            diskImage.setImageResource(DISK_IMAGES[5]);
        }

        if (direction != -1) {
            // One action per touch-down; holding the key does not repeat it, since onTouch calls
            // this only on ACTION_DOWN.
            Action action = new MouseControllerAction<>("MouseControllerLogic.action_direction");
            action.setArg1(direction);
            EventBus.getInstance().post(action);
        }
    }

    /**
     * Requires initViews to have run first, since every view field is null before it.
     */
    private void bindListeners() {
        volumeDownImage.setOnClickListener(this);
        volumeUpImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        homeImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // Direction keys use touch listeners instead of clicks so the disk image can follow both
        // press and release.
        upKeyImage.setOnTouchListener(this);
        leftKeyImage.setOnTouchListener(this);
        centerKeyImage.setOnTouchListener(this);
        rightKeyImage.setOnTouchListener(this);
        downKeyImage.setOnTouchListener(this);
    }

    private void initViews() {
        volumeDownImage = rootView.findViewById(R.id.controller_volume_decrease_imageView);
        volumeUpImage = rootView.findViewById(R.id.controller_volume_increase_imageView);
        menuImage = rootView.findViewById(R.id.controller_menu_imageView);
        homeImage = rootView.findViewById(R.id.controller_home_imageView);
        backImage = rootView.findViewById(R.id.controller_back_imageView);
        upKeyImage = rootView.findViewById(R.id.controller_upKey_imageView);
        leftKeyImage = rootView.findViewById(R.id.controller_leftKey_imageView);
        centerKeyImage = rootView.findViewById(R.id.controller_centerKey_imageView);
        rightKeyImage = rootView.findViewById(R.id.controller_rightKey_imageView);
        downKeyImage = rootView.findViewById(R.id.controller_downKey_imageView);
        diskImage = rootView.findViewById(R.id.controller_disk_imageView);
    }

    public static KeyPressControllerFragment newInstance() {
        return new KeyPressControllerFragment();
    }

    @Override
    public void onClick(View v) {
        // Volume actions carry -1 or 1. Menu, home and back share one function action, told apart
        // by 1, 2 and 3.
        int id = v.getId();
        if (id == R.id.controller_volume_decrease_imageView) {
            EventBus.getInstance().post(new MouseControllerAction<>("MouseControllerLogic.action_volume", -1));
        } else if (id == R.id.controller_volume_increase_imageView) {
            EventBus.getInstance().post(new MouseControllerAction<>("MouseControllerLogic.action_volume", 1));
        } else if (id == R.id.controller_menu_imageView) {
            EventBus.getInstance().post(new MouseControllerAction<>("MouseControllerLogic.action_function", 1));
        } else if (id == R.id.controller_home_imageView) {
            EventBus.getInstance().post(new MouseControllerAction<>("MouseControllerLogic.action_function", 2));
        } else if (id == R.id.controller_back_imageView) {
            EventBus.getInstance().post(new MouseControllerAction<>("MouseControllerLogic.action_function", 3));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_key_press_controller, null, false);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDirectionPress(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any release or cancel restores the neutral disk, whichever key was pressed.
                diskImage.setImageResource(DISK_IMAGES[0]);
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the later UP or CANCEL coming to this
        // key so the disk gets reset.
        return true;
    }
}
