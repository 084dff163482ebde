/*
 * A fixed-width vertical strip of quit and keyboard buttons, inflated from a layout and laid out
 * for the right edge of a RelativeLayout parent. Each button is tagged with an action name, so a
 * single listener from the owner can tell them apart by tag. The keyboard button is removed when
 * the configured receiver type is 2, and both buttons can be enabled or disabled together.
 */
package com.renvivex.swstclient.module.desktop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.AppHolder;

import com.renvivex.swstclient.module.desktop.R;

/**
 * 远控页面右侧差按钮的列表 view
 */
public class RemoteScreenBtnGroupView extends LinearLayout {

    private ImageButton quitButton;
    private ImageButton keyboardButton;
    /**
     * Pixel width read from a dimension resource. It is used for this view's layout params and
     * exposed through getViewWidth.
     */
    private int viewWidth;
    private Context context;

    public RemoteScreenBtnGroupView(Context context) {
        this(context, null);
    }

    public RemoteScreenBtnGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteScreenBtnGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.remote_screen_tool_btn_group_layout, this);
        setOrientation(VERTICAL);
        viewWidth = getResources().getDimensionPixelSize(R.dimen.image_viewer_tools_bar_height);
        // These params only take effect under a RelativeLayout: full parent height, fixed width,
        // aligned right.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        bindButtons();
    }

    private void bindButtons() {
        quitButton = findViewById(R.id.link_remote_control_tool_quit);
        keyboardButton = findViewById(R.id.link_remote_control_tool_keyboard);
        // A shared click listener reads these tags to know which action was tapped.
        quitButton.setTag("RemoteDesktopLogic.quit");
        keyboardButton.setTag("RemoteDesktopLogic.keyboard");
        // GONE rather than INVISIBLE, so the hidden keyboard button leaves no gap in the vertical
        // strip.
        if (AppHolder.getInstance().getConfig().getReceiverType() == 2) {
            keyboardButton.setVisibility(GONE);
        }
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Must be called after construction, because the buttons have no listener until then.
     */
    public void initOnClickListener(OnClickListener onClickListener) {
        quitButton.setOnClickListener(onClickListener);
        keyboardButton.setOnClickListener(onClickListener);
    }

    public void setItemsEnable(boolean enable) {
        quitButton.setEnabled(enable);
        keyboardButton.setEnabled(enable);
    }

}
