/*
 * Base ListView adapter that creates item views and fills them through two abstract hooks, but
 * skips rebinding when position 0 is asked for again while the list holds more than one item.
 * getView picks either that shortcut or a normal create-and-bind, using lastPosition and
 * lastViewHash.
 */
package com.renvivex.swstclient.module.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 目前只处理ListView回收问题<br/>
 * 处理当内容长度大于1，第一个和第二个视图显示问题<br/>
 */
public abstract class ViewRecycleAdapter extends BaseAdapter {

    /**
     * -1 means no position is recorded yet. The shortcut path leaves this at 0, so back-to-back
     * requests for position 0 all take the shortcut.
     */
    protected int lastPosition = -1;
    protected int lastViewHash = -1;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Changed data must rebind position 0 too, so the shortcut in getView starts over.
        lastPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getCount() > 1                           //内容总长度大于1
                && lastPosition == 0                 //上次是第一个视图
                && position == 0
                && convertView != null) {            //位置都是0
            // lastViewHash starts at -1, so the first shortcut returns the view without binding
            // it; after that, a different recycled view is rebound.
            if (lastViewHash > 0
                    && lastViewHash != convertView.hashCode()) {
                bindView(convertView, position);
            }

            lastViewHash = convertView.hashCode();
            return convertView;
        }

        lastPosition = position;

        if (convertView == null) {
            convertView = createView(parent);
        }

        bindView(convertView, position);
        return convertView;
    }

    protected abstract View createView(ViewGroup parent);

    protected abstract void bindView(View convertView, int position);
}
