/*
 * Draws STEP_COUNT circles, each as tall as the view, spread across its width and joined by lines.
 * stepTo marks steps 1..step and clears any error. setStepError colours one step red until the
 * next stepTo.
 */
package com.renvivex.swstclient.module.res.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of numbered steps joined by a line: the steps up to the current one are marked, an error
 * step is red.
 */
public class StepProgressView extends View {
    private static final int STEP_COUNT = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;
    private int errorStep = -1;

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stepTo(int step) {
        this.step = step;
        errorStep = -1;
        invalidate();
    }

    public void setStepError(int step) {
        errorStep = step;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // Circle centres run from radius to width minus radius. With 2 steps on a 300x40 view, the
        // radius is 20, the gap is 260 and the centres sit at 20 and 280.
        float gap = (getWidth() - 2 * radius) / (STEP_COUNT - 1);
        paint.setStrokeWidth(radius / 4);
        for (int i = 1; i <= STEP_COUNT; i++) {
            float x = radius + (i - 1) * gap;
            // The error colour wins over the marked colour. The line joining two steps takes the
            // colour of the step it leads to, because it is drawn with this step's paint.
            paint.setColor(i == errorStep ? Color.RED : i <= step ? Color.rgb(0x1E, 0x88, 0xE5) : Color.LTGRAY);
            if (i > 1) {
                canvas.drawLine(x - gap, radius, x, radius, paint);
            }
            canvas.drawCircle(x, radius, radius, paint);
        }
    }
}
