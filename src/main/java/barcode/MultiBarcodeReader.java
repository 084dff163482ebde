/*
 * Finds several barcodes in one image on top of a single-code Reader. scanRegions decodes one
 * code, takes the bounding box of its result points and recurses into the strips left of, above,
 * right of and below that box, passing along each strip's offset within the full image. Every
 * level adds to one shared results list. translateResult stores the points moved back into
 * full-image coordinates. decodeMultiple turns an empty list into NotFoundException.
 */
package barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.multi.MultipleBarcodeReader;

public final class MultiBarcodeReader implements MultipleBarcodeReader {
    /**
     * A strip is searched only if it is more than 100 pixels across. With width 640 and maxX 560,
     * the 80-pixel right strip is skipped because 560 is not below 540.
     */
    private static final int MIN_REGION_SIZE = 100;
    /**
     * Depth starts at 0 and calls past 4 return at once, so with four branches per level at most
     * 1+4+16+64+256 = 341 decodes run.
     */
    private static final int MAX_DEPTH = 4;
    private final Reader reader;

    public MultiBarcodeReader(Reader reader) {
        this.reader = reader;
    }

    // Decodes one code, then searches the regions left of, above, right of and below it.
    private void scanRegions(BinaryBitmap image, Map<DecodeHintType, ?> hints, List<Result> results, int offsetX, int offsetY, int depth) {
        if (depth > MAX_DEPTH) {
            return;
        }

        Result result;
        try {
            result = this.reader.decode(image, hints);
        } catch (ReaderException e) {
            // Any ReaderException ends this branch, so the strips around a region that does not
            // decode are never searched.
            return;
        }

        // The strips overlap, since left and top both hold the top-left corner, so one code can be
        // decoded in several branches. Matching on text drops those repeats, and also drops a
        // different code with identical text. The search still continues around a repeat.
        boolean alreadyFound = false;
        for (Result existing : results) {
            if (existing.getText().equals(result.getText())) {
                alreadyFound = true;
                break;
            }
        }

        if (!alreadyFound) {
            results.add(translateResult(result, offsetX, offsetY));
        }

        // Corners stay untranslated here because the crops below are in this image's own
        // coordinates.
        ResultPoint[] corners = result.getResultPoints();
        if (corners != null && corners.length != 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float minX = width;
            float minY = height;
            float maxX = 0.0f;
            float maxY = 0.0f;

            for (ResultPoint corner : corners) {
                if (corner != null) {
                    float x = corner.getX();
                    float y = corner.getY();
                    if (x < minX) {
                        minX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }

            if (minX > MIN_REGION_SIZE) {
                BinaryBitmap leftRegion = image.crop(0, 0, (int)minX, height);
                scanRegions(leftRegion, hints, results, offsetX, offsetY, depth + 1);
            }

            if (minY > MIN_REGION_SIZE) {
                BinaryBitmap topRegion = image.crop(0, 0, width, (int)minY);
                scanRegions(topRegion, hints, results, offsetX, offsetY, depth + 1);
            }

            // Right and bottom strips start at the truncated maxX or maxY (300.7 becomes 300) and
            // add it to the offset. Left and top strips start at the origin and keep the offset
            // unchanged.
            if (maxX < width - MIN_REGION_SIZE) {
                BinaryBitmap rightRegion = image.crop((int)maxX, 0, width - (int)maxX, height);
                scanRegions(rightRegion, hints, results, offsetX + (int)maxX, offsetY, depth + 1);
            }

            if (maxY < height - MIN_REGION_SIZE) {
                BinaryBitmap bottomRegion = image.crop(0, (int)maxY, width, height - (int)maxY);
                scanRegions(bottomRegion, hints, results, offsetX, offsetY + (int)maxY, depth + 1);
            }
        }
    }

    /**
     * Copies text, raw bytes, bit count, format, timestamp and metadata into a new Result with
     * shifted points. Null points stay null, and a null point array returns the original
     * unchanged.
     */
    private static Result translateResult(Result original, int offsetX, int offsetY) {
        ResultPoint[] originalPoints = original.getResultPoints();
        if (originalPoints == null) {
            return original;
        }

        ResultPoint[] translatedPoints = new ResultPoint[originalPoints.length];
        for (int i = 0; i < originalPoints.length; i++) {
            ResultPoint point = originalPoints[i];
            if (point != null) {
                translatedPoints[i] = new ResultPoint(point.getX() + offsetX, point.getY() + offsetY);
            }
        }

        Result result = new Result(
            original.getText(),
            original.getRawBytes(),
            original.getNumBits(),
            translatedPoints,
            original.getBarcodeFormat(),
            original.getTimestamp()
        );
        result.putAllMetadata(original.getResultMetadata());
        return result;
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
        return decodeMultiple(image, null);
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        List<Result> results = new ArrayList();
        scanRegions(image, hints, results, 0, 0, 0);

        if (results.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }

        return results.toArray(new Result[results.size()]);
    }
}
