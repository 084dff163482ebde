// Stand-in for BGAQRCode's core.ScanBoxView: a centred square scan box drawn over the (absent) preview.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint paint = new Paint();
    private final Rect box = new Rect();

    public ScanBoxView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int side = Math.min(w, h) * 7 / 10;
        box.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(box, paint);
    }

    /** The scan box in the coordinates of a preview frame previewHeight high; null before layout (whole frame). */
    public Rect getScanBoxAreaRect(int previewHeight) {
        // BGAQRCode returns null here unless its isOnlyDecodeScanBoxArea setting is on; this stub
        // always returns the box once laid out.
        if (getHeight() == 0) return null;
        float ratio = previewHeight / (float) getHeight();
        return new Rect((int) (box.left * ratio), (int) (box.top * ratio), (int) (box.right * ratio), (int) (box.bottom * ratio));
    }
}
