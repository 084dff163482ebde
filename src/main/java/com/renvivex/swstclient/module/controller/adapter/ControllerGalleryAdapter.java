/*
 * Shows the three controller pages of a gallery. Each item is a container inflated from
 * item_controller_gallery. bindView empties it and fills it with the touch-pad, body-sense or
 * key-press layout that LAYOUT_IDS holds for that position. When the configured receiver type is
 * 2, bindHint then rewrites one label on the first two pages.
 */
package com.renvivex.swstclient.module.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.adapter.ViewRecycleAdapter;
import com.renvivex.swstclient.module.controller.R;

import app.AppHolder;

public class ControllerGalleryAdapter extends ViewRecycleAdapter {

    private static final int MAX_WIDTH = 560;
    private static final float SCALE_RATIO = 0.72F;

    private static final int FIRST_TYPE = 0;
    private static final int SECOND_TYPE = 1;
    /**
     * Indexed by position, so its length of three is also the item count, and the order here is
     * the page order.
     */
    private static final int[] LAYOUT_IDS = new int[3];

    static {
        LAYOUT_IDS[FIRST_TYPE] = R.layout.fragment_touch_bar_controller;
        LAYOUT_IDS[SECOND_TYPE] = R.layout.fragment_body_sense_controller;
        LAYOUT_IDS[SECOND_TYPE + 1] = R.layout.fragment_key_press_controller;
    }

    private Context context;
    private LayoutInflater inflater;

    public ControllerGalleryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Does nothing unless the receiver type is 2. Position 0 gets the back string on its right-key
     * label, position 1 gets the Android click hint, and position 2 is left as inflated.
     */
    private void bindHint(View controllerView, int position) {
        if (AppHolder.getInstance().getConfig().getReceiverType() != 2) {
            return;
        }

        if (position == FIRST_TYPE) {
            TextView keyTextView = controllerView.findViewById(R.id.controller_rightKey_textView);
            keyTextView.setText(context.getString(R.string.back));
        } else if (position == SECOND_TYPE) {
            TextView hintTextView = controllerView.findViewById(R.id.controller_hint_textView);
            hintTextView.setText(context.getString(R.string.remote_click_android_tips));
        }
    }

    @Override
    protected void bindView(View itemView, int position) {
        ViewGroup container = (ViewGroup) itemView;
        // Clearing first keeps a reused container from holding the previous controller alongside
        // the new one.
        container.removeAllViews();
        // With attachToRoot true, inflate returns the container itself, so bindHint searches the
        // layout just added to it.
        View controller = inflater.inflate(LAYOUT_IDS[position], container, true);
        bindHint(controller, position);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return inflater.inflate(R.layout.item_controller_gallery, parent, false);
    }

    @Override
    public int getCount() {
        return LAYOUT_IDS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed layout id for the position rather than a view.
        return LAYOUT_IDS[position];
    }
}
