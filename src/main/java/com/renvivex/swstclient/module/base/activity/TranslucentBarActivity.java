/*
 * Places page content below a translucent status bar. After the layout is inflated into the
 * container, either the subclass's top bar grows by the status bar height or, when there is no top
 * bar, a content view is padded down.
 */
package com.renvivex.swstclient.module.base.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.renvivex.swstclient.module.base.R;
import com.renvivex.swstclient.module.base.util.DeviceUtils;

public abstract class TranslucentBarActivity extends NotifyActivity {
    private int barHeight = 0;

    /**
     * May return null; setContentView then pads a view inside the decor view instead.
     */
    protected abstract View getTopBarView();

    protected int getTopBarHeightRes() {
        return R.dimen.top_bar_height;
    }

    public int getBarHeight() {
        return barHeight;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        View topBarView = getTopBarView();
        int statusBarHeight = DeviceUtils.getStatusBarHeight(this);
        if (topBarView != null) {
            topBarView.setPaddingRelative(topBarView.getPaddingStart(), topBarView.getPaddingTop() + statusBarHeight, topBarView.getPaddingEnd(), topBarView.getPaddingBottom());
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // The bar is measured, then its height is replaced by the bar dimension plus the
            // status bar height. For example, 144 px and 72 px give 216, which barHeight stores.
            topBarView.measure(widthSpec, heightSpec);
            ViewGroup.LayoutParams params = topBarView.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(getTopBarHeightRes()) + statusBarHeight;
            topBarView.setLayoutParams(params);
            barHeight = params.height;
        } else {
            // Takes child 0 of child 1 of the decor view's first child, so this depends on that
            // view tree shape.
            View contentView = ((ViewGroup) ((ViewGroup) ((ViewGroup) getWindow().getDecorView().getRootView()).getChildAt(0)).getChildAt(1)).getChildAt(0);
            contentView.setFitsSystemWindows(true);
            contentView.setPaddingRelative(contentView.getPaddingStart(), statusBarHeight + contentView.getPaddingTop(), contentView.getPaddingEnd(), contentView.getPaddingBottom());
        }
    }
}
