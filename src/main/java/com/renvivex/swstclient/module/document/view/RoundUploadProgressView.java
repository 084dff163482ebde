/*
 * Draws a ring-shaped progress indicator. setProgress clamps the value and requests a redraw, and
 * onDraw paints a grey full ring, then a blue arc for the progress, then the percent text. One
 * Paint and one RectF are reused on every frame.
 */
package com.renvivex.swstclient.module.document.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise to the upload percent, with the percent in its centre.
 */
public class RoundUploadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundUploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to 0..100 so the sweep never passes a full circle: 130 becomes 100 and -5 becomes
        // 0. invalidate then schedules onDraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        // The oval is inset by a whole stroke width, so the ring, which is centred on the oval,
        // stays inside the view. A 120-pixel view gives a 10-pixel stroke and an oval from 10 to
        // 110.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        // Starts at -90 degrees, the top, and sweeps 3.6 degrees per percent, so 25 draws a
        // quarter ring clockwise.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Fill style and the arc's blue are still set. The baseline sits a third of the text size
        // below centre so the digits look vertically centred.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
