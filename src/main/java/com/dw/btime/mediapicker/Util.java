/*
 * Static bitmap helpers for showing picked media. makeBitmap reads a uri through one file
 * descriptor twice: first for its bounds, then for pixels at a sample size chosen by
 * computeSampleSize. rotate turns a decoded bitmap by a number of degrees. PickerData is a plain
 * holder for one picked file's uri, path, type flag, size, dimensions, date token and duration.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

/**
 * Bitmap helpers of the picker and the data kept for each picked file.
 */
public class Util {

    /**
     * A picked photo or video.
     */
    public static class PickerData {
        public Uri dataUri;
        public String dataPath;
        public boolean isVideo;
        public long size;
        public int width;
        public int height;
        public long dateToken;
        public long duration;
    }

    /**
     * The bitmap turned by {@code degrees}; the same bitmap for 0 or when turning fails.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            // Turns around the center. createBitmap with a matrix places the result at 0, 0, and
            // for 90 or 270 the width and height swap.
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // createBitmap can hand back the same bitmap, so the source is recycled only when
                // a new one was made. Once a different bitmap is returned, callers must stop using
                // the argument.
                if (b != rotated) {
                    b.recycle();
                    b = rotated;
                }
            } catch (OutOfMemoryError ex) {
                // keep the unrotated bitmap
            }
        }
        return b;
    }

    /**
     * Decodes the uri, sampled down so that the shorter side stays near {@code minSideLength} and
     * the pixels under {@code maxNumberOfPixels}; null when it can't be read.
     */
    public static Bitmap makeBitmap(int minSideLength, int maxNumberOfPixels, Uri uri, ContentResolver cr,
                                    boolean useNative) {
        ParcelFileDescriptor input = null;
        try {
            input = cr.openFileDescriptor(uri, "r");
            if (input == null) {
                return null;
            }
            FileDescriptor fd = input.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass; no pixels are allocated.
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // A cancelled decode or non-positive bounds mean the data isn't a readable image.
            if (options.mCancel || options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, minSideLength, maxNumberOfPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception | OutOfMemoryError ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor that keeps the sampled pixel count within the limit,
        // and upperBound the largest that keeps both sides at least minSideLength. For a 4000 x
        // 3000 image with minSideLength 1000 and maxNumOfPixels 3,000,000, lowerBound is
        // ceil(sqrt(4)) = 2 and upperBound is min(4, 3) = 3, so initialSize is 3. A negative limit
        // means none: lowerBound becomes 1 or upperBound 128.
        int lowerBound = maxNumOfPixels < 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength < 0 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        // When the two bounds conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels < 0 && minSideLength < 0) {
            initialSize = 1;
        } else if (minSideLength < 0) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        // Up to 8 the size rounds up to a power of two: 3 becomes 4 and 5 becomes 8. Above 8 it
        // rounds up to a multiple of 8: 9 becomes 16 and 20 becomes 24.
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }
        return (initialSize + 7) / 8 * 8;
    }
}
