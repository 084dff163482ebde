/*
 * Panel view that inflates its layout, keeps a handle on the main layout, and switches itself
 * between visible and invisible. hide() ignores repeated calls. isPanelShown() reports the hiding
 * flag rather than the view's visibility, so only show() and hide() change its answer.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.R;

public class ConnectPanelView extends FrameLayout {

    private static final String TAG = "ConnectPanelView";

    /**
     * Set by hide() and cleared only by show(); setVisibility calls from elsewhere don't change
     * it.
     */
    private boolean mHiding = false;
    private View mMainLayout;

    public ConnectPanelView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ConnectPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConnectPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.layout_connect_panel, this);
        mMainLayout = findViewById(R.id.connect_main_layout);
        setBackgroundResource(R.drawable.bg_connect_pannel);
    }

    /**
     * If the view is already invisible or the flag is already set, the call logs a warning and
     * changes nothing.
     */
    public void hide() {
        if (getVisibility() == View.INVISIBLE) {
            Logger.warn(TAG, "already invisible:" + this);
            return;
        }
        if (mHiding) {
            Logger.warn(TAG, "already hiding:" + this);
            return;
        }
        mHiding = true;
        setVisibility(View.INVISIBLE);
    }

    public boolean isPanelShown() {
        return !mHiding;
    }

    /**
     * Resets the main layout's vertical translation to 0, so the layout appears at its laid-out
     * position whatever offset it had before.
     */
    public void show() {
        mHiding = false;
        mMainLayout.setTranslationY(0f);
        this.setVisibility(VISIBLE);
    }
}
