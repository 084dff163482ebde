/*
 * Bitmap helpers for image files, video thumbnails and layout math. Image files are measured with
 * a bounds-only decode before a reduced-size decode. Video thumbnails go through loadBitmap, which
 * checks the static bitmapCache before decodeVideoFrame grabs and shrinks a frame and stores it
 * behind a SoftReference; getCachedBitmap reads the same map. The other methods compute fit-inside
 * transforms, read EXIF rotation, and rotate, fill or save bitmaps.
 */
package com.renvivex.swstclient.module.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import app.AppHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片处理工具类
 */
public class BitmapUtil {

    /**
     * Used only by calculateSampleSize; decodeSampledFile has parameters of the same names that
     * hide these fields.
     */
    private static final float maxWidth = 1920f;
    private static final float maxHeight = 1080f;
    private static final int minDimension = 480;

    /**
     * Clears Glide's memory cache only, not bitmapCache; Glide requires this call on the main
     * thread.
     */
    public static void clearGlideCache() {
        com.bumptech.glide.Glide.get(AppHolder.getInstance().getContext()).clearMemory();
    }

    /**
     * Writes JPEG at quality 100, overwriting the file; null arguments return early and failures
     * are only printed, so callers get no error signal.
     */
    public static void saveBitmap(Bitmap bitmap, String savePath) {
        if (bitmap == null || savePath == null) {
            return;
        }
        File file = new File(savePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * RGB_565 has no alpha channel, so any alpha in colorHex is dropped; a zero width or height
     * makes Bitmap.createBitmap throw.
     */
    public static Bitmap createSolidBitmap(int width, int height, int colorHex) {
        int[] pixels = new int[width * height];
        int index = 0;
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                pixels[index++] = colorHex;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
    }

    /**
     * 获取视频帧输出
     *
     * @param path         视频地址
     * @param outMinDimens 输出图片，宽、高最小值
     * @param storeInCache 是否将结果放入缓存
     */
    private static Bitmap decodeVideoFrame(String path, int outMinDimens, boolean storeInCache) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            mediaMetadataRetriever.setDataSource(path);
            frame = mediaMetadataRetriever.getFrameAtTime();
            // Scales so the shorter side equals outMinDimens, and only when both sides exceed it:
            // a 1920x1080 frame with 480 gives scale 2.25 and an 853x480 result.
            if (frame != null && frame.getWidth() > outMinDimens && frame.getHeight() > outMinDimens) {
                int minDimens = frame.getWidth() < frame.getHeight() ? frame.getWidth() : frame.getHeight();
                float scale = minDimens / (float) outMinDimens;
                frame = Bitmap.createScaledBitmap(frame, (int) (frame.getWidth() / scale), (int) (frame.getHeight() / scale), false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            frame = null;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }

        if (storeInCache) {
            // 即使生成出来的是空，也加入到缓存中
            bitmapCache.put(path, new SoftReference<Bitmap>(frame));
        }

        return frame;
    }

    /**
     * Never returns null. The parameters hide the class fields of the same names, and the final
     * decode uses RGB_565, half the memory of ARGB_8888.
     */
    public static Bitmap decodeSampledFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // setup inSampleSize so that we won't easily get OutOfMemoryError
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The side overshooting its limit more decides: a 4000x3000 file with limits 1000x1000
        // gives max(4, 3) = 4.
        int bestSampSize = Math.round(options.outWidth / (float) maxWidth);
        bestSampSize = Math.max(Math.round(options.outHeight / (float) maxHeight), bestSampSize);
        if (bestSampSize < 1) {
            bestSampSize = 1;
        }
        int sampleSize = bestSampSize;
        // Keeps each side at least minDimension: 2000x600 with limits 200x200 starts at 10, the
        // width check drops it to 2000/480 = 4, then the height check to 600/480 = 1.
        if (options.outWidth / bestSampSize < minDimension) {
            sampleSize = options.outWidth / minDimension;
            if (sampleSize < 1) {
                sampleSize = 1;
            }
        }
        if (options.outHeight / sampleSize < minDimension) {
            sampleSize = options.outHeight / minDimension;
            if (sampleSize < 1) {
                sampleSize = 1;
            }
        }
        // 两边都仍超出 1920x1080 时沿用按目标尺寸算出的采样率
        if (!(options.outWidth / sampleSize > 1920 && options.outHeight / sampleSize > 1080)) {
            bestSampSize = sampleSize;
        }

        if (bestSampSize <= 1) {
            bestSampSize = 1;
        }
        options.inSampleSize = bestSampSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError oom) {
            // 内存不足时返回下面的占位图
        }
        // An unreadable file gives bounds of -1, a sample size of 1 and a null decode, so it ends
        // here as a 1x1 placeholder, as does an OutOfMemoryError.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * Null means no entry, a cleared soft reference, or a failed decode that was cached as null.
     */
    public static Bitmap getCachedBitmap(String path) {
        if (bitmapCache.containsKey(path)) {
            return bitmapCache.get(path).get();
        } else {
            return null;
        }
    }

    /**
     * Fits the whole bitmap with equal margins: 200x100 into 100x100 scales by 0.5 to 100x50 and
     * shifts down 25. A null bitmap gives the identity matrix.
     */
    public static Matrix createCenterCropMatrix(Bitmap src, float dstWidth, float dstHeight) {
        Matrix matrix = new Matrix();
        if (src == null) {
            return matrix;
        }

        float scaleX = dstWidth / src.getWidth();
        float scaleY = dstHeight / src.getHeight();
        float bestScale = scaleX < scaleY ? scaleX : scaleY; // scale with the smaller value, so the whole bitmap fits and is centered

        matrix.postScale(bestScale, bestScale);
        float dx = (dstWidth - src.getWidth() * bestScale) / 2;
        float dy = (dstHeight - src.getHeight() * bestScale) / 2;
        matrix.postTranslate(dx, dy);

        return matrix;
    }

    /**
     * Returns the destination rectangle the fitted source fills: 200x100 in 100x100 gives (0, 25,
     * 100, 75); offsets are truncated, and right and bottom mirror left and top.
     */
    public static Rect createCenterCropRect(int srcWidth, int srcHeight, float dstWidth, float dstHeight) {

        Rect srcRect = new Rect();
        float scaleX = dstWidth / srcWidth;
        float scaleY = dstHeight / srcHeight;
        float bestScale = scaleX < scaleY ? scaleX : scaleY; // scale with the smaller value, so the whole source fits and is centered

        float dx = (float) ((dstWidth - (srcWidth * bestScale)) / 2.0);
        float dy = (float) ((dstHeight - srcHeight * bestScale) / 2.0);

        srcRect.left = (int) dx;
        srcRect.top = (int) dy;
        srcRect.right = (int) (dstWidth - srcRect.left);
        srcRect.bottom = (int) (dstHeight - srcRect.top);

        return srcRect;
    }

    /**
     * Read the orientation values from the given file.
     *
     * @param path
     * @return the orientation of the image file.
     */
    public static int getExifRotation(String path) {
        // Only the pure rotations map to degrees; mirrored orientations, a missing tag or an
        // IOException give 0.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Calculate the scale of the drawable from the aspect ratio of the view. <br>
     * Note: This method returns 0 if the drawable is <code>null</code>.
     *
     * @param drawable   the drawable to calculate the scale
     * @param viewWidth  the width of the view
     * @param viewHeight the height of the view
     * @return the scale of the drawable, 0 means the drawable is <code>null</code>
     */
    public static float calculateDrawableScale(Drawable drawable, float viewWidth, float viewHeight) {
        // check null case
        if (drawable == null) {
            return 0.0f;
        }
        // Only the two orientations and the view's ratio matter: for a 1000x500 view a portrait
        // drawable gets max(2, 0.5) = 2 and a landscape one 0.5; square sizes count as landscape.
        float scale;
        boolean isPortrait = drawable.getIntrinsicWidth() < drawable.getIntrinsicHeight();
        boolean isViewPortrait = viewHeight > viewWidth;
        // Calculate the ratio for height and width
        float wRatio = viewWidth / viewHeight;
        float hRatio = viewHeight / viewWidth;

        if (isPortrait ^ isViewPortrait) {
            // If the drawable and the view have different orientations
            scale = Math.max(wRatio, hRatio);
        } else {
            // If the drawable and the view have the same orientation
            scale = Math.min(wRatio, hRatio);
        }

        return scale;
    }

    /**
     * Calculate the sample size based on the max image width/height (1920x1080, long side against width).
     * If either side of the image exceeds the corresponding value, the smallest integer sample size
     * that brings both sides within the bounds is returned, otherwise 1.
     *
     * @param options the param used to decode bitmap.
     * @return the sample size after decoding
     */
    public static int calculateSampleSize(BitmapFactory.Options options) {
        // The long side is checked against 1920 and the short side against 1080, with integer
        // division: 4000x3000 still gives 2000 and 1500 at size 2, so 3 is returned, which need
        // not be a power of two.
        int width = options.outWidth;
        int height = options.outHeight;
        int outWidth = Math.max(width, height);
        int outHeight = Math.min(width, height);
        int sampleSize = 1;
        if (outWidth > maxWidth || outHeight > maxHeight) {
            int widthSize = 2;
            int heightSize = 2;
            while (outWidth / widthSize > maxWidth) widthSize++;
            while (outHeight / heightSize > maxHeight) heightSize++;
            sampleSize = widthSize > heightSize ? widthSize : heightSize;
        }
        return sampleSize;
    }

    /**
     * Entries are soft references keyed by the given path, so the collector may clear them;
     * nothing here removes keys.
     */
    private static final Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    /**
     * Already synchronized on BitmapUtil.class, so the inner block re-enters the same monitor;
     * width is the target for the shorter side.
     */
    public synchronized static Bitmap loadBitmap(String uri, int width, boolean storeInCache) {
        if (storeInCache && bitmapCache.containsKey(uri) && bitmapCache.get(uri).get() != null) {
            return bitmapCache.get(uri).get();
        }
        synchronized (BitmapUtil.class) {
            return loadBitmapUnlocked(uri, width, storeInCache);
        }
    }

    /**
     * Takes no lock; a cleared or null entry triggers a fresh decode, and storeInCache false skips
     * the cache entirely.
     */
    public static Bitmap loadBitmapUnlocked(String uri, int width, boolean storeInCache) {
        Bitmap bitmap = null;
        if (storeInCache && bitmapCache.containsKey(uri) && bitmapCache.get(uri).get() != null) {
            bitmap = bitmapCache.get(uri).get();
        } else {
            bitmap = decodeVideoFrame(uri, width, storeInCache);
        }
        return bitmap;
    }

    /**
     * 判断图片方向是否为纵向
     *
     * @param file
     * @return true竖状，false横状
     */
    public static boolean isPortraitImage(String file) {
        // An unreadable file leaves both bounds at -1 and gives false, as does a square image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        return options.outHeight > options.outWidth;
    }

    /**
     * On success the input is recycled, so callers must keep only the returned bitmap; on failure
     * the original comes back unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate != 0 && bitmap != null) {
            Bitmap tmp_bit = null;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            try {
                tmp_bit = Bitmap.createBitmap(bitmap, 0, 0, w, h,
                        matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (tmp_bit != null) {
                bitmap.recycle();
                bitmap = tmp_bit;
            }
        }
        return bitmap;
    }
}
