/*
 * Decodes a single barcode by trying half-width, half-height crops in a fixed order: top-left,
 * top-right, bottom-left, bottom-right, then one centred on the bitmap. The first crop the wrapped
 * reader decodes wins, and its result points are shifted by that crop's origin so they refer to
 * the whole bitmap. Only NotFoundException moves on to the next crop. Checksum and format errors
 * from any crop leave decode at once.
 */
package barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Map;

public final class QuadrantBarcodeReader implements Reader {
    private final Reader reader;

    public QuadrantBarcodeReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Replaces each non-null point in the given array with one moved by the delta, writing into
     * that same array. A null array is ignored.
     */
    private static void shiftPoints(ResultPoint[] points, int deltaX, int deltaY) {
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                ResultPoint point = points[i];
                if (point != null) {
                    points[i] = new ResultPoint(point.getX() + deltaX, point.getY() + deltaY);
                }
            }
        }
    }

    // Tries each quadrant in turn, then a centred region of the same size.
    @Override
    public Result decode(BinaryBitmap bitmap, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Integer halving drops odd pixels: for width 101, halfWidth is 50, so the quadrants cover
        // columns 0 to 99 and column 100 is in none of them.
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        try {
            // This crop starts at the origin, so its points need no shift.
            BinaryBitmap topLeft = bitmap.crop(0, 0, halfWidth, halfHeight);
            return this.reader.decode(topLeft, hints);
        } catch (NotFoundException e) {
            try {
                BinaryBitmap topRight = bitmap.crop(halfWidth, 0, halfWidth, halfHeight);
                Result result = this.reader.decode(topRight, hints);
                shiftPoints(result.getResultPoints(), halfWidth, 0);
                return result;
            } catch (NotFoundException e2) {
                try {
                    BinaryBitmap bottomLeft = bitmap.crop(0, halfHeight, halfWidth, halfHeight);
                    Result result = this.reader.decode(bottomLeft, hints);
                    shiftPoints(result.getResultPoints(), 0, halfHeight);
                    return result;
                } catch (NotFoundException e3) {
                    try {
                        BinaryBitmap bottomRight = bitmap.crop(halfWidth, halfHeight, halfWidth, halfHeight);
                        Result result = this.reader.decode(bottomRight, hints);
                        shiftPoints(result.getResultPoints(), halfWidth, halfHeight);
                        return result;
                    } catch (NotFoundException e4) {
                        // With halfWidth 50, the centre crop spans columns 25 to 74. If it also
                        // fails, its NotFoundException goes to the caller.
                        int quarterWidth = halfWidth / 2;
                        int quarterHeight = halfHeight / 2;
                        BinaryBitmap center = bitmap.crop(quarterWidth, quarterHeight, halfWidth, halfHeight);
                        Result result = this.reader.decode(center, hints);
                        shiftPoints(result.getResultPoints(), quarterWidth, quarterHeight);
                        return result;
                    }
                }
            }
        }
    }

    @Override
    public Result decode(BinaryBitmap bitmap) throws NotFoundException, ChecksumException, FormatException {
        return decode(bitmap, null);
    }

    @Override
    public void reset() {
        this.reader.reset();
    }
}
