/*
 * Tests two reader wrappers around zxing's QRCodeReader on synthetic images: one must return every
 * code in an image exactly once, and the other must report its points in whole-image coordinates.
 */
package barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class BarcodeReadersTest {

    /** A white image of the given size with one QR code per text, drawn at the given corners. */
    private static BinaryBitmap image(int width, int height, String[] texts, int[][] at) throws Exception {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int n = 0; n < texts.length; n++) {
            // Each code is a 200x200 matrix whose top-left corner goes at at[n], so it must fit
            // inside the image.
            BitMatrix qr = new QRCodeWriter().encode(texts[n], BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < qr.getHeight(); y++)
                for (int x = 0; x < qr.getWidth(); x++)
                    if (qr.get(x, y)) pixels[(at[n][1] + y) * width + at[n][0] + x] = 0xFF000000;
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    @Test
    public void multiReaderFindsEveryCodeOnce() throws Exception {
        // The codes cover x 20..219 and 480..679, well apart inside the 700-pixel-wide image.
        BinaryBitmap bitmap = image(700, 300, new String[]{"first", "second"}, new int[][]{{20, 50}, {480, 50}});
        TreeSet<String> texts = new TreeSet<>();
        for (Result result : new MultiBarcodeReader(new QRCodeReader()).decodeMultiple(bitmap)) {
            // add returns false for a repeated text, so a code reported twice fails the test.
            assertTrue(texts.add(result.getText()));
        }
        assertEquals(new TreeSet<>(Arrays.asList("first", "second")), texts);
    }

    @Test
    public void multiReaderThrowsWhenNothingIsFound() throws Exception {
        BinaryBitmap blank = image(300, 300, new String[0], new int[0][]);
        // A blank image must throw NotFoundException rather than return an empty array.
        assertThrows(NotFoundException.class, () -> new MultiBarcodeReader(new QRCodeReader()).decodeMultiple(blank));
    }

    @Test
    public void quadrantReaderMapsPointsBackToTheWholeImage() throws Exception {
        Result result = new QuadrantBarcodeReader(new QRCodeReader())
                .decode(image(500, 500, new String[]{"corner"}, new int[][]{{270, 270}}));
        assertEquals("corner", result.getText());
        for (ResultPoint point : result.getResultPoints()) {
            // The code spans 270..469, inside the bottom-right quadrant; points above 250 show
            // they were shifted back from quadrant to whole-image coordinates.
            assertTrue(point.getX() > 250 && point.getY() > 250);
        }
    }
}
