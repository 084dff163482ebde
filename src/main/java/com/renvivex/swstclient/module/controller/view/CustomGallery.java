/*
 * A Gallery that ignores a setSelection call for the position already selected. Re-selecting the
 * current item therefore neither moves the gallery nor fires its selection callbacks a second
 * time.
 */
package com.renvivex.swstclient.module.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The pattern picker's gallery of controller previews.
 */
public class CustomGallery extends Gallery {
    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selecting the item already selected changes nothing and notifies nobody, so the picker's
     * selection listener, which selects again, does not loop.
     */
    @Override
    public void setSelection(int position) {
        if (position != getSelectedItemPosition()) {
            super.setSelection(position);
        }
    }
}
