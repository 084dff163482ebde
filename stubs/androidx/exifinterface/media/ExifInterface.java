// Stand-in for androidx.exifinterface:exifinterface (Google Maven only): the EXIF reader that Glide asks for orientation, on the framework ExifInterface.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads through the framework parser; the library has its own parser and tag constants.
 */
public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream inputStream) throws IOException {
        exif = new android.media.ExifInterface(inputStream);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
