/*
 * Scans QR codes on top of the library's QRCodeView. Still bitmaps go to the library's
 * QRCodeDecoder, while camera frames are decoded here. Each frame is cropped to the scan box,
 * every other frame is inverted so light-on-dark codes can be read, and a global-histogram pass
 * runs before a hybrid one. A found code becomes a ScanResult; when location points or auto-zoom
 * are on, its corner points are first mapped to view coordinates.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanResult;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QrScanView extends QRCodeView {

    private QRCodeReader reader;
    /**
     * Flipped on every processData call, so frames alternate: normal, inverted, normal, and so on.
     */
    private boolean invertNext = false;

    public QrScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupReader() {
        // One reader serves all frames; processData resets it after each decode attempt.
        this.reader = new QRCodeReader();
    }

    @Override
    protected ScanResult processBitmapData(Bitmap bitmap) {
        return new ScanResult(QRCodeDecoder.syncDecodeQRCode(bitmap));
    }

    @Override
    protected ScanResult processData(byte[] data, int width, int height, boolean isRetry) {
        Result result = null;
        Rect rect = null;

        try {
            // Scan box rectangle in frame coordinates, derived from the frame height. When it is
            // null the whole frame is decoded. The same rect is later passed to
            // transformToViewCoordinates.
            rect = mScanBoxView.getScanBoxAreaRect(height);
            LuminanceSource source;
            if (rect != null) {
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
            } else {
                source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            }
            // alternate between the original and the inverted image on each frame
            if (invertNext) {
                source = source.invert();
            }
            invertNext = !invertNext;

            try {
                result = this.reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (NotFoundException e) {
                // result stays null, so the hybrid binarizer below gets the frame
            }
            // If the global-histogram pass finds nothing, the hybrid binarizer gets the same
            // source. A failure there throws, lands in the outer catch and leaves result null.
            if (result == null) {
                result = this.reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                if (result != null) {
                    BGAQRCodeUtil.d("GlobalHistogramBinarizer \u6ca1\u8bc6\u522b\u5230\uff0cHybridBinarizer \u80fd\u8bc6\u522b\u5230");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reset runs after every frame, success or failure, so nothing from this attempt
            // carries into the next.
            this.reader.reset();
        }

        if (result == null) {
            return null;
        } else {
            String text = result.getText();
            if (TextUtils.isEmpty(text)) {
                return null;
            } else {
                BarcodeFormat format = result.getBarcodeFormat();
                BGAQRCodeUtil.d("格式为：" + format.name());
                // Auto-zoom applies only when it is enabled and the code's format is QR_CODE.
                boolean needAutoZoom = isNeedAutoZoom(format);
                if (this.isShowLocationPoint() || needAutoZoom) {
                    ResultPoint[] resultPoints = result.getResultPoints();
                    PointF[] points = new PointF[resultPoints.length];
                    int index = 0;

                    for (ResultPoint resultPoint : resultPoints) {
                        points[index] = new PointF(resultPoint.getX(), resultPoint.getY());
                        ++index;
                    }

                    // The result points are copied into PointF for the view mapping. When
                    // transformToViewCoordinates returns true, this frame yields no result.
                    if (this.transformToViewCoordinates(points, rect, needAutoZoom, text)) {
                        return null;
                    }
                }
                return new ScanResult(text);
            }
        }
    }

    private boolean isNeedAutoZoom(BarcodeFormat format) {
        return this.isAutoZoom() && format == BarcodeFormat.QR_CODE;
    }
}
