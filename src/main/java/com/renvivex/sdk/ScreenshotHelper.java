/*
 * Draws an activity's decor view into a new ARGB_8888 bitmap, optionally cropping off the top
 * inset, and returns null when there is nothing to draw.
 */
package com.renvivex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Captures the window of the given activity: with its content or only what shows behind it, and
 * with or without the status bar strip at its top.
 */
public class ScreenshotHelper {

    public Bitmap takeScreenshot(Context context, boolean keepWindow, boolean excludeStatusBar) {
        if (!(context instanceof Activity)) {
            return null;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int top = excludeStatusBar ? frame.top : 0;
        // createBitmap rejects a zero size, so a decor not laid out yet, or a top inset that
        // leaves no rows, gives null.
        if (decor.getWidth() == 0 || decor.getHeight() <= top) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight() - top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts drawing up by top: with a 1080x1920 decor and top 63 the bitmap is 1080x1857 and
        // row 63 lands on row 0.
        canvas.translate(0, -top);
        if (keepWindow) {
            decor.draw(canvas);
        } else {
            Drawable background = decor.getBackground();
            if (background != null) {
                background.draw(canvas);
            }
        }
        return bitmap;
    }
}
