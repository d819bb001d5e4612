// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: image file helpers, done with Android's BitmapFactory and ExifInterface.
package com.dw.bcap.photoengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.dw.bcap.base.TBitmap;
import com.dw.btve.common.TException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TImageUtils {
    private TImageUtils() {}

    public static TImageInfo getImageInfo(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        return new TImageInfo(opts.outWidth, opts.outHeight);
    }

    /** The EXIF orientation in degrees (0, 90, 180 or 270). */
    public static int getImageOrientation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static boolean loadFile2TBitmap(String path, TBitmap bitmap) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null || bitmap == null) {
            return false;
        }
        try {
            bitmap.alloc(bmp);
            return true;
        } catch (TException e) {
            return false;
        } finally {
            bmp.recycle();
        }
    }

    public static boolean saveTBitmap2File(TBitmap bitmap, String path) {
        Bitmap bmp = null;
        try (OutputStream out = new FileOutputStream(path)) {
            bmp = bitmap.toAndroidBitmap();
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bmp.compress(format, 95, out);
        } catch (TException | IOException e) {
            return false;
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }
}
