/*
 * A vertical index bar for the audio list. setContent records which sort letters occur, and onDraw
 * draws the 27 letters in equal rows. onTouchEvent maps the touch height to a row and tells the
 * listener only when the row changes. touched holds the highlighted row between events and is
 * cleared on release.
 */
package com.renvivex.swstclient.module.av.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvivex.swstclient.module.av.model.AudioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters A-Z and # top to bottom; touching or sliding over one reports it. Letters that no
 * item starts with are drawn grey.
 */
public class SideBar extends View {
    /**
     * 27 entries. Row height and touch mapping both divide the view height by this length.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds one entry per audio, with duplicates. Only membership matters, checked by contains in
     * onDraw.
     */
    private final List<String> present = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    /**
     * The highlighted row index, or -1 for none.
     */
    private int touched = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the old letters and redraws. An empty list draws every letter light grey.
     */
    public void setContent(List<AudioInfo> audios) {
        present.clear();
        for (AudioInfo info : audios) {
            present.add(info.getSortLetter());
        }
        invalidate();
    }

    /**
     * Each row is drawn at the same position that onTouchEvent maps touches to.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The row height. For example, a 540 px tall bar gives a cell of 540 / 27 = 20 px.
        float cell = getHeight() / (float) LETTERS.length;
        // The text fills 80% of the smaller of the row height and the bar width. For a cell of 20
        // and a width of 30, the size is 16.
        paint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            // The touched row wins over presence. Otherwise occurring letters are dark grey and
            // the rest light grey.
            paint.setColor(i == touched ? Color.BLUE : present.contains(LETTERS[i]) ? Color.DKGRAY : Color.LTGRAY);
            // The baseline sits 0.8 of a row down. With 20 px rows, "A" is at y 16 and "#" at 536.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    /**
     * Returning true claims the whole gesture, so move events keep arriving while the finger
     * slides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a row. For a height of 540 and y of 100, 100 / 540 * 27 = 5, which is "F".
        // The cast truncates toward zero, so y just above the top still gives 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Release and cancel clear the highlight without calling the listener.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
        } else if (index >= 0 && index < LETTERS.length && index != touched) {
            touched = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        // Redraws after every event so the highlight follows the finger.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
