/*
 * After the children are drawn, this layout paints a filled white triangle over them, 2*size wide
 * and size tall, with its base set in from the top or bottom edge and its apex on the edge itself;
 * the two setters only move it and request a redraw.
 */
package com.renvivex.swstclient.module.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a small triangle inside its top (or bottom) edge that points at an anchor.
 */
public class TriangleLinearLayout extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private boolean top = true;
    private int triangleX;

    public TriangleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels: at density 2.0 the size is 16, so the triangle is 32 px wide and 16 px
        // tall.
        size = (int) (8 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    /**
     * true puts the triangle on the top edge pointing up, false on the bottom edge pointing down.
     */
    public void setTriangleDirection(boolean top) {
        this.top = top;
        invalidate();
    }

    /**
     * The x of the triangle's left corner, from the layout's start.
     */
    public void setTriangleXMarginStart(int x) {
        triangleX = x;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the triangle is painted on top of them.
        super.dispatchDraw(canvas);
        float apex = top ? 0 : getHeight();
        float base = top ? size : getHeight() - size;
        path.reset();
        path.moveTo(triangleX, base);
        // The apex sits at triangleX + size, halfway between the two base corners: with triangleX
        // 40 and size 16 the corners are at x 40 and 72 and the apex is at 56.
        path.lineTo(triangleX + size, apex);
        path.lineTo(triangleX + 2 * size, base);
        path.close();
        canvas.drawPath(path, paint);
    }
}
