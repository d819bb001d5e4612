/*
 * Image helpers that copy selected EXIF tags onto a re-encoded file, load a file into an engine
 * TBitmap with its orientation applied, and keep Android bitmaps within 4096 pixels per side.
 * resizeBitmap reads only the bounds first and returns the original path when the image already
 * fits. Otherwise it tries loadFitInBitmap, which applies EXIF rotation, sampling, the reuse pool
 * and exact scaling. If that fails it falls back to a plain sampled decode sized by
 * computeSampleSize, and it writes the result to a "temp_" file in the cache directory. Most
 * failures end in a null result or the original path. loadFitInBitmap is the exception: it turns
 * OutOfMemoryError into a thrown OutOfMemoryException.
 */
package com.dw.btime.module.baopai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageInfo;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;

import java.io.File;
import java.io.IOException;

public class BPBitmapUtils extends BitmapUtils {
    /**
     * Tags copied verbatim by copyExif. Width, length and orientation are absent from the list
     * because copyExif writes those itself.
     */
    private static final String[] exifTags = new String[]{
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_EXPOSURE_TIME
    };

    /**
     * Does nothing for an empty path or a non-positive size. Orientation is written as undefined,
     * so viewers apply no extra rotation to the new file. IO and out-of-memory errors are printed
     * and swallowed, and then nothing is saved.
     */
    public static void copyExif(String originalPath, String newPath, int width, int height) {
        if (TextUtils.isEmpty(originalPath) || TextUtils.isEmpty(newPath) || width <= 0 || height <= 0) {
            return;
        }
        try {
            ExifInterface original = new ExifInterface(originalPath);
            ExifInterface newExif = new ExifInterface(newPath);
            newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
            newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
            for (String attribute : exifTags) {
                String value = original.getAttribute(attribute);
                if (value != null) {
                    newExif.setAttribute(attribute, value);
                }
            }
            newExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null for an empty path, a non-positive size or a file that does not load. On a
     * TException it returns whatever bitmap exists so far, which may be null.
     */
    public static TBitmap loadRealBitmap(String path, int desWidth, int desHeight) {
        if (TextUtils.isEmpty(path) ||  desWidth <= 0 || desHeight <= 0) {
            return null;
        }
        TBitmap bitmap = null;
        try {
            TImageInfo targetImageInfo = TImageUtils.getImageInfo(path);
            if (null != targetImageInfo) {
                // If the source and the requested size face different ways, the target dimensions
                // are swapped to match the source shape. For example, a 4000x3000 source (ratio
                // 1.33) with a requested 1080x1920 (ratio 0.56) allocates 1920x1080. A ratio of
                // exactly 1 on either side never swaps.
                float sw = 1.0f * targetImageInfo.getImageWidth() / targetImageInfo.getImageHeight();
                float dw = 1.0f * desWidth / desHeight;
                if ((sw > 1.0f && dw < 1.0f) || (sw < 1.0f && dw > 1.0f)) {
                    int temp = desWidth;
                    desWidth = desHeight;
                    desHeight = temp;
                }
            }
            bitmap = new TBitmap();
            // The buffer is allocated at the target size before loading, and loadFile2TBitmap
            // fills it. On failure it is freed and the method returns null.
            bitmap.alloc(desWidth, desHeight, TColorSpace.TPAF_RGB32_B8G8R8A8);
            boolean bOk = TImageUtils.loadFile2TBitmap(path, bitmap);
            if (bOk) {
                int rotate = TImageUtils.getImageOrientation(path);
                if (rotate != 0) {
                    // When the file reports an orientation, the rotated copy replaces the loaded
                    // bitmap. The unrotated one is freed, so only one native buffer is returned.
                    TBitmap rotateBitmap = bitmap.rotate(rotate);
                    bitmap.free();
                    bitmap = rotateBitmap;
                }
            } else {
                bitmap.free();
                bitmap = null;
            }
        } catch (TException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes bounds only and is true when either side exceeds 4096. A file that cannot be read
     * reports no size above the limit, so it gives false.
     */
    public static boolean needResize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outHeight > 4096 || options.outWidth > 4096;
    }

    public static String resizeBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 4096 && options.outHeight <= 4096) {
            return path;
        }
        // The output goes in the cache subfolder named by BPConfig.DOWNLOAD_CACHE, under "temp_"
        // plus the source file name. Any existing file of that name is deleted first, so a stale
        // copy is never returned.
        File outputPath = new File(context.getCacheDir(), BPConfig.DOWNLOAD_CACHE);
        if (!outputPath.exists()) {
            outputPath.mkdirs();
        }

        String prefix = "temp_";
        String name = prefix + FileUtils.getFileNameByPath(path);
        File temp = new File(outputPath, name);
        String targetPath = temp.getAbsolutePath();
        FileUtils.deleteFileOrFolder(targetPath);

        try {
            // The first attempt fits the image within 4096x4096 and honours EXIF rotation. A null
            // result or an OutOfMemoryException falls through to the sampled decode below.
            Bitmap bmp = loadFitInBitmap(path, options.outWidth, options.outHeight, 4096, 4096);
            if (bmp != null) {
                FileUtils.saveBitmapToFile(bmp, targetPath);
                return targetPath;
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        // The same options object is reused with bounds-only switched off. For example, an
        // 8000x6000 image gives ceil(sqrt(48,000,000 / 16,777,216)) = ceil(1.69) = 2, so it
        // decodes at 4000x3000. Any decode failure returns the original path.
        options.inSampleSize = computeSampleSize(options, -1, 4096 * 4096);
        options.inJustDecodeBounds = false;
        try {
            Bitmap saveBmp = BitmapFactory.decodeFile(path, options);
            if (saveBmp != null) {
                FileUtils.saveBitmapToFile(saveBmp, targetPath);
                return targetPath;
            }
        } catch (Exception e) {
            return path;
        } catch (OutOfMemoryError e) {
            return path;
        }
        return path;
    }

    /**
     * Rounds the raw factor up. Values of 8 or less go to the next power of two (3 becomes 4, 5
     * becomes 8), and larger values go to the next multiple of 8 (9 becomes 16, 17 becomes 24).
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, long maxNumOfPixels) {
        int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Passing -1 disables a constraint. initialSize is ceil(sqrt(pixels / maxNumOfPixels)).
     * lowerBound is the smaller per-side ratio to minSideLength, or 4096 when that constraint is
     * disabled. With minSideLength -1, as resizeBitmap passes it, both branches give initialSize.
     */
    private static int calculateSampleSize(BitmapFactory.Options options,
                                           int minSideLength, long maxNumOfPixels) {
        int initialSize;
        double w = options.outWidth;
        double h = options.outHeight;
        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }
        int lowerBound;
        if (minSideLength == -1) {
            lowerBound = 4096;
        } else {
            lowerBound = (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }
        if (lowerBound < initialSize) {
            return initialSize;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return initialSize;
        } else {
            return lowerBound;
        }
    }

    /**
     * width and height are the stored, pre-rotation dimensions. The method returns null for a
     * non-positive size or a failed decode, and rethrows OutOfMemoryError from decoding or scaling
     * as OutOfMemoryException.
     */
    public static Bitmap loadFitInBitmap(String path, int width, int height,
                                         int minWidth, int minHeight)
            throws OutOfMemoryException {

        if (width <= 0 || height <= 0) {
            return null;
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // EXIF orientations of 90 and 270 swap width and height, so the fit is computed on the
        // displayed shape. 180 keeps them, and an unreadable EXIF block leaves rotate at 0.
        int rotate = 0;
        int tempWidth = width;
        if (exif != null) {
            int phoneRotaion = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (phoneRotaion == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
                width = height;
                height = tempWidth;
            } else if (phoneRotaion == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (phoneRotaion == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
                width = height;
                height = tempWidth;
            }
        }
        int[] size = getFitInSize(width, height, minWidth, minHeight);
        int fitWidth = size[0];
        int fitHeight = size[1];
        // The sample factor is the larger floor ratio of the current size to the fitted size, with
        // a minimum of 1. For example, 6000 against a fitted 3000 gives 2, which decodes at half
        // size before exact scaling.
        int indexh = (int) Math.floor(height / (double) (fitHeight));
        int indexw = (int) Math.floor(width / (double) (fitWidth));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = indexh;
        if (options.inSampleSize < indexw) {
            options.inSampleSize = indexw;
        }
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }

        // With reuse enabled, the decode may write into a recycled bitmap taken from
        // ImageCacheMgr. inBitmap reuse needs inMutable set.
        if (ImageCacheMgr.reuseBitmap) {
            options.inMutable = true;
            Bitmap bitmap = ImageCacheMgr.getInstance().getBitmapFromReusableList(options);
            if (bitmap != null) {
                options.inBitmap = bitmap;
            }
        }
        options.inJustDecodeBounds = false;
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        } catch (Exception | StackOverflowError e) {
            e.printStackTrace();
            bm = null;
        }
        if (bm == null) {
            return null;
        }
        // the decoded bitmap is still in its stored orientation, so the target size is swapped for 90/270
        int tWidth = fitHeight;
        int tHeight = fitWidth;
        if (rotate != 90 && rotate != 270) {
            tWidth = fitWidth;
            tHeight = fitHeight;
        }
        Bitmap result = null;
        int bmpWidth = bm.getWidth();
        int bmpHeight = bm.getHeight();
        // A bitmap already within the target is only rotated. Otherwise it is scaled to the exact
        // target, and the larger decoded bitmap goes back to the reuse list or is recycled when
        // scaling produced a new object.
        if (bmpWidth <= tWidth && bmpHeight <= tHeight) {
            result = bm;
            if (rotate > 0) {
                result = rotate(bm, rotate);
            }
        } else {
            try {
                result = Bitmap.createScaledBitmap(bm, tWidth, tHeight, true);
                if (result != bm) {
                    if (!ImageCacheMgr.getInstance().addToReuseList(bm)) {
                        bm.recycle();
                    }
                }
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException(e.getMessage());
            } catch (StackOverflowError | Exception e) {
                e.printStackTrace();
            }
            // Rotation comes after scaling, turning the stored-orientation tWidth x tHeight result
            // into the displayed fitWidth x fitHeight.
            if (rotate > 0) {
                result = rotate(result, rotate);
            }
        }
        return result;
    }


}
