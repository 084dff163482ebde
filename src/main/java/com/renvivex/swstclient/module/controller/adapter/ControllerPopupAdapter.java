/*
 * Lists the given strings in a popup, each row a TextView inflated from item_controller_popup and
 * filled from the list by position. When the receiver type is 2, getCount reports a single row, so
 * only the first string is shown.
 */
package com.renvivex.swstclient.module.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvivex.swstclient.module.controller.R;

import java.util.List;

import app.AppHolder;

public class ControllerPopupAdapter extends BaseAdapter {

    private static final int SINGLE_ITEM_COUNT = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<String> items;

    public ControllerPopupAdapter(Context context, List<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    private void bindView(View convertView, int position) {
        // The cast requires the root of the popup item layout to be a TextView.
        TextView itemTextView = (TextView) convertView;
        itemTextView.setText(items.get(position));
    }

    private View createView(ViewGroup parent) {
        return inflater.inflate(R.layout.item_controller_popup, parent, false);
    }

    @Override
    public int getCount() {
        // Limits the popup to the first entry; the list itself keeps all items, so getItem can
        // still reach them.
        if (AppHolder.getInstance().getConfig().getReceiverType() == 2) {
            return SINGLE_ITEM_COUNT;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not its
        // text.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates only when there is none.
        if (convertView == null) {
            convertView = createView(parent);
        }
        bindView(convertView, position);
        return convertView;
    }
}
