/*
 * Provides Android bitmap helpers that build on BitmapUtils: capturing a view, decoding image
 * files to a fitted size with EXIF rotation applied, writing a downsized upright photo copy with
 * selected EXIF tags carried over, compressing bitmaps into JPEG byte arrays under size limits,
 * grabbing scaled video frames, classifying long or GIF images, and computing a face-centred crop
 * window. The decode paths share one sequence: a bounds-only decode, an EXIF orientation read that
 * swaps width and height for 90 and 270, a sample size taken from the fitted target, a full
 * decode, an exact scale, then a rotation. One static timestamp throttles the explicit garbage
 * collections these paths request. Face cropping runs checkFaces through getFaceCenter or
 * getGroupFaceCenter, and every coordinate is a fraction of the image in the range 0 to 1.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.dto.file.FaceInfo;
import com.dw.btime.dto.file.FileData;
import com.qbb.image.fundamental;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Holds static methods only. Because it extends BitmapUtils, helpers such as getFitInSize, rotate,
 * decodeFile and createNativeAllocOptions are called here without qualification.
 */
public class BTBitmapUtils extends BitmapUtils {
    /**
     * Threshold on the long-side to short-side ratio used by isLongImage. For example, a 1200x4000
     * image has a ratio of about 3.33, which is above 2.5, so it counts as long.
     */
    public static final float LONG_IMAGE_RADIUS = 2.5f;
    /**
     * Holds the SystemClock.elapsedRealtime value in ms of the last gc requested by causeGC.
     * Because it starts at 0, the first call fires once the device has been up for at least a
     * minute.
     */
    private static long lastGcTime = 0;

    /**
     * Draws the view into a new ARGB_8888 bitmap that has the view's current size. It returns null
     * for a null view and for a view with zero width or height, which is what a view that has not
     * been laid out reports.
     */
    public static Bitmap getBitmapFromView(View view) {

        long before = System.currentTimeMillis();
        if (view == null) {
            return null;
        }

        Bitmap screenShot = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            screenShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenShot);
            // The background drawable is painted first so that the view's own drawing lands on top
            // of it. With no background, the new bitmap simply stays transparent.
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable.draw(canvas);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }

            view.draw(canvas);
            long after = System.currentTimeMillis();
            Log.d("Sample", "View2Bitmap time = " + (after - before) + "ms");
            return screenShot;
        }

        return null;
    }

    /**
     * Passes straight through to the base implementation, so callers can stay on this class.
     */
    public static Bitmap loadFitInBitmap(String path, int maxWidth, int maxHeight) throws OutOfMemoryException {
        return BitmapUtils.loadFitInBitmap(path, maxWidth, maxHeight);

    }

    /**
     * Decodes the file to the size getFitInSize gives for maxWidth x maxHeight, measured in
     * display orientation, and returns it already rotated upright. Example: a 4000x3000 JPEG
     * tagged ROTATE_90 gives w=3000 and h=4000. If the fit came back as 1080x1440, inSampleSize is
     * max(floor(4000/1440), floor(3000/1080)) = 2, so the decode is 2000x1500. It is scaled to
     * 1440x1080 and then rotated to 1080x1440. It returns null when the file has no readable
     * bounds or the decode fails, and it throws OutOfMemoryException when memory runs out.
     */
    public static Bitmap loadFitCenterBitmap(String filePath, int maxWidth, int maxHeight) throws OutOfMemoryException {
        String extName = com.dw.btime.core.utils.FileUtils.getFileType(filePath);
        // PNG status here comes only from the file extension. It only selects the allocation
        // options used for decoding.
        boolean isPng = extName != null && extName.equalsIgnoreCase(".png");
        BitmapFactory.Options opts = createNativeAllocOptions(isPng);
        // The first pass reads only the dimensions into opts. Non-positive sizes mean the file
        // could not be read as an image.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        if (opts.outHeight <= 0 || opts.outWidth <= 0) {
            return null;
        }
        // A failed EXIF read is only logged. The image is then treated as unrotated.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        }

        int h = opts.outHeight;
        int w = opts.outWidth;
        int orientation = 0;
        if (exifInterface != null) {
            int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // For 90 and 270 the width and height are swapped, so the fit is computed for the
            // image as displayed. A 180 rotation keeps the dimensions, and any other tag value,
            // such as a flip or undefined, is ignored.
            if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
                w = opts.outHeight;
                h = opts.outWidth;
            } else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
                w = opts.outHeight;
                h = opts.outWidth;
            }
        }
        int[] outSize = getFitInSize(w, h, maxWidth, maxHeight);
        int outW = outSize[0];
        int outH = outSize[1];
        // The sample size is the larger of the two floored source-to-target ratios. A source
        // smaller than the target floors to 0, which is then raised to 1, so the decoder never
        // gets an invalid value.
        opts.inSampleSize = (int) Math.floor((double) h / (double) outH);
        int samplesize = (int) Math.floor((double) w / (double) outW);
        if (opts.inSampleSize < samplesize) {
            opts.inSampleSize = samplesize;
        }
        if (opts.inSampleSize < 1) {
            opts.inSampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        Bitmap unscaleBitmap = null;
        // Running out of memory is turned into the checked OutOfMemoryException. Any other
        // failure, including StackOverflowError, is only logged and leaves the bitmap null.
        try {
            unscaleBitmap = BitmapFactory.decodeFile(filePath, opts);
        } catch (Exception | StackOverflowError e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        if (unscaleBitmap == null) {
            return null;
        }
        // The decoded bitmap still has its stored orientation, so for 90 and 270 the target is
        // swapped back before scaling. The rotation afterwards then yields outW x outH.
        int longSide = outW;
        int imgSide = outH;
        if (orientation == 90 || orientation == 270) {
            longSide = outH;
            imgSide = outW;
        }
        float longRatio = (float) longSide / (unscaleBitmap.getWidth() * 1.0f);
        float imgRatio = (float) imgSide / (unscaleBitmap.getHeight() * 1.0f);
        float ratio = Math.min(longRatio, imgRatio);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createScaledBitmap(unscaleBitmap, longSide, imgSide, true);
            // createScaledBitmap can hand back the same instance when the size already matches.
            // The source is recycled only when a new bitmap was produced.
            if (bitmap != unscaleBitmap) {
                unscaleBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        } catch (StackOverflowError | Exception e) {
            e.printStackTrace();
        }

        // The rotation runs only for 90, 180 or 270. Any other orientation value leaves the pixels
        // as decoded.
        if (orientation > 0) {
            bitmap = rotate(bitmap, orientation);
        }
        // Asks for a gc now that the intermediate bitmaps are gone. causeGC throttles this to once
        // a minute.
        causeGC();

        return bitmap;

    }


    /**
     * Passes straight through to the base implementation, cropping included.
     */
    public static Bitmap loadFitOutBitmap(String path, int maxWidth, int maxHeight, boolean crop) throws OutOfMemoryException {
        return BitmapUtils.loadFitOutBitmap(path, maxWidth, maxHeight, crop);

    }
    /**
     * Writes an upright, downsized copy of srcPath to outPath, keeping PNG for PNG sources and
     * otherwise writing JPEG at the given quality. Sources with both sides under minSide keep
     * their size, while the rest are fitted inside a minSide square. Both are then capped at
     * minPixels. When maxWidth and maxHeight are both positive, a smaller JPEG is also built and
     * may be embedded as the EXIF thumbnail. It returns false if the directory cannot be made, the
     * source has no bounds, or the decode fails, and true once compress has run on the output
     * stream.
     */
    public static boolean copyPhoto(String srcPath, String outPath, long minPixels, int
            minSide, int quality, int maxWidth, int maxHeight) throws OutOfMemoryException {
        File outFile = new File(outPath);
        String parent = outFile.getParent();
        if (parent != null) {
            File parentPath = new File(parent);
            if (!parentPath.exists()) {
                // mkdirs also returns false when the directory appeared in the meantime. Existence
                // is therefore checked again before giving up.
                if (!parentPath.mkdirs()) {
                    if (!parentPath.exists()) {
                        Log.e("copyPhoto", "mkdirs failed!, path=" + parentPath.getAbsolutePath());
                        return false;
                    }
                }
            }
        }
        boolean bSuc = false;
        String extName = com.dw.btime.core.utils.FileUtils.getFileType(srcPath);
        boolean isSourcePng = extName != null && extName.equalsIgnoreCase(".png");
        boolean isPng = isSourcePng;
        // On API 27 and above, the format is read from the file content, which overrides the
        // extension-based guess. isSourcePng and isPng stay equal in every path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            int oriformat = fundamental.getimagefomat(srcPath);
            isSourcePng = oriformat == fundamental.T_PNG;
            isPng = isSourcePng;
        }
        BitmapFactory.Options opts = createNativeAllocOptions(isPng);
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        if (opts.outHeight <= 0 || opts.outWidth <= 0) {
            return false;
        }
        ExifInterface oriExifInterface = null;
        try {
            oriExifInterface = new ExifInterface(srcPath);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        }
        int h = opts.outHeight;
        int w = opts.outWidth;
        int orientation = 0;
        // Holds the orientation tag for the copy. If there is no EXIF it stays NORMAL, and for
        // non-rotation values it is taken from the source.
        int imgOrs = ExifInterface.ORIENTATION_NORMAL;
        if (oriExifInterface != null) {
            int rotate = oriExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // rotated sources get their pixels turned below, so the copy keeps the normal orientation
            if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
                w = opts.outHeight;
                h = opts.outWidth;
            } else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
                w = opts.outHeight;
                h = opts.outWidth;
            } else {
                // Flip, transpose and undefined values are carried over unchanged, because the
                // pixels are not mirrored here.
                imgOrs = rotate;
            }
        }
        int outW = 0;
        int outH = 0;
        // This test uses the raw stored dimensions rather than the swapped ones. Example with
        // minPixels 1,000,000: a 1200x1000 source has area 1.2M, so sizeRatio is sqrt(1.2), about
        // 1.0954. That gives outW = (int)(1095.45+0.5) = 1095 and outH = (int)(912.87+0.5) = 913,
        // for an area of 999,735.
        if (opts.outHeight < minSide && opts.outWidth < minSide) {
            outW = w;
            outH = h;
            if (outW * outH > minPixels) {
                double sizeRatio = Math.sqrt((double) (outW * outH) / (double) minPixels);
                outW = (int) ((double) outW / sizeRatio + 0.5);
                outH = (int) ((double) outH / sizeRatio + 0.5);
            }
        } else {
            // Larger sources are first fitted inside a minSide square, then capped by the same
            // pixel-count rule. Dividing both sides by the square root of the area ratio keeps the
            // aspect ratio.
            int[] outSize = getFitInSize(w, h, minSide, minSide);
            outW = outSize[0];
            outH = outSize[1];
            if (outW * outH > minPixels) {
                double sizeRatio = Math.sqrt((double) (outW * outH) / (double) minPixels);
                outW = (int) ((double) outW / sizeRatio + 0.5);
                outH = (int) ((double) outH / sizeRatio + 0.5);
            }
        }
        // This uses the same sample-size rule as loadFitCenterBitmap: the larger floored ratio,
        // and never below 1.
        opts.inSampleSize = (int) Math.floor((double) h / (double) outH);
        int samplesize = (int) Math.floor((double) w / (double) outW);
        if (opts.inSampleSize < samplesize) {
            opts.inSampleSize = samplesize;
        }
        if (opts.inSampleSize < 1) {
            opts.inSampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        Bitmap unscaleBitmap = null;
        try {
            // The second pass uses the inherited decodeFile with the same options. Running out of
            // memory throws, while any other failure is logged and ends in a false return.
            unscaleBitmap = decodeFile(srcPath, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        if (unscaleBitmap == null) {
            return false;
        }
        // The decoded bitmap is still in stored orientation, so for rotated sources the scale
        // target swaps back. The later rotation restores outW x outH.
        int outHW = outW;
        int outHH = outH;
        if (orientation == 90 || orientation == 270) {
            outHW = outH;
            outHH = outW;
        }
        int bw = unscaleBitmap.getWidth();
        int bh = unscaleBitmap.getHeight();
        Bitmap bitmap = unscaleBitmap;
        // The bitmap is only ever scaled down. A decode that is already within the target, because
        // sampling overshot, is kept as it is. If scaling fails, the bitmap becomes null and
        // nothing is written.
        if (bw > outHW || bh > outHH) {
            try {
                bitmap = Bitmap.createScaledBitmap(unscaleBitmap, outHW, outHH, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                throw new OutOfMemoryException(e.getMessage());
            } catch (StackOverflowError | Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            if (bitmap != unscaleBitmap) {
                unscaleBitmap.recycle();
            }
        }
        if (orientation > 0) {
            bitmap = rotate(bitmap, orientation);
        }
        // Holds the in-memory JPEG thumbnail bytes for copyExif. It stays null unless both
        // maxWidth and maxHeight are positive and the encode succeeds.
        byte[] imagebuf = null;
        if (bitmap != null) {
            FileOutputStream outStream = null;
            try {
                // w and h now hold the size actually being written. The EXIF block below stores
                // them as the image length and width.
                h = bitmap.getHeight();
                w = bitmap.getWidth();
                // The thumbnail is fitted inside maxWidth x maxHeight and encoded at JPEG quality
                // 100 into memory only. copyExif embeds it only if it is under 61,440 bytes.
                if (maxHeight > 0 && maxWidth > 0) {
                    int outSize[] = getFitInSize(w, h, maxWidth, maxHeight);

                    Bitmap bitmapTmp = null, outBitmap = null;
                    ByteArrayOutputStream out = null;
                    try {
                        bitmapTmp = Bitmap.createScaledBitmap(bitmap, outSize[0], outSize[1], true);
                        outBitmap = bitmapTmp;
                        if (outBitmap != null) {
                            out = new ByteArrayOutputStream();
                            outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            imagebuf = out.toByteArray();
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        throw new OutOfMemoryException(e.getMessage());
                    } catch (StackOverflowError | Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The thumbnail bitmap is freed as soon as its bytes have been captured.
                        if (outBitmap != null) {
                            outBitmap.recycle();
                        }
                    }
                }
                outStream = new FileOutputStream(outPath);
                // The output format follows isPng. For PNG, Android's compress ignores the quality
                // value.
                if (isPng) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, outStream);
                    bSuc = true;
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                    bSuc = true;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The working bitmap is always recycled here, so no decoded pixels outlive this
                // call.
                bitmap.recycle();
            }

        }
        // EXIF is written only for JPEG output. copyExif first copies the source tags, including
        // its orientation and size, onto the new file. The three setAttribute calls after it then
        // override those with the written size and imgOrs, so they must stay after copyExif.
        // Failures here are only logged and do not change bSuc.
        if (!isPng) {
            try {
                ExifInterface oldExifInterface = new ExifInterface(srcPath);
                ExifInterface newExifInterface = new ExifInterface(outPath);
                copyExif(oldExifInterface, newExifInterface, outPath, imagebuf);
                newExifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH,
                        Integer.toString(h));
                newExifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH,
                        Integer.toString(w));
                newExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                        Integer.toString(imgOrs));
                newExifInterface.saveAttributes();

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        causeGC();
        return bSuc;
    }

    /**
     * Copies a fixed set of tags from originalExif onto attributesExif, and only where the source
     * has a value, so absent tags are left untouched in the target. It does not save: the caller
     * must call saveAttributes. Finally it may embed bytes as the thumbnail of filePath.
     */
    public static void copyExif(ExifInterface originalExif, ExifInterface attributesExif,
                                String filePath, byte[] bytes) {
        if (originalExif == null || attributesExif == null) {
            return;
        }

        // These tag groups are guarded by API level, so older platforms skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            String value = originalExif
                    .getAttribute(ExifInterface.TAG_F_NUMBER);
            if (value != null) {
                attributesExif.setAttribute(ExifInterface.TAG_F_NUMBER,
                        value);
            }
            value = originalExif
                    .getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            if (value != null) {
                attributesExif.setAttribute(
                        ExifInterface.TAG_EXPOSURE_TIME, value);
            }
            value = originalExif
                    .getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            if (value != null) {
                attributesExif.setAttribute(
                        ExifInterface.TAG_ISO_SPEED_RATINGS, value);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            String value = originalExif
                    .getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
            if (value != null) {
                attributesExif.setAttribute(
                        ExifInterface.TAG_GPS_ALTITUDE, value);
            }
            value = originalExif
                    .getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
            if (value != null) {
                attributesExif.setAttribute(
                        ExifInterface.TAG_GPS_ALTITUDE_REF, value);
            }
        }
        String value = originalExif
                .getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH,
                    value);
        }
        value = originalExif
                .getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
        if (value != null) {
            attributesExif.setAttribute(
                    ExifInterface.TAG_GPS_DATESTAMP, value);
        }
        value = originalExif
                .getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
        if (value != null) {
            attributesExif.setAttribute(
                    ExifInterface.TAG_GPS_PROCESSING_METHOD, value);
        }
        value = originalExif
                .getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
        if (value != null) {
            attributesExif.setAttribute(
                    ExifInterface.TAG_GPS_TIMESTAMP, value);
        }
        value = originalExif.getAttribute(ExifInterface.TAG_DATETIME);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_DATETIME,
                    value);
        }

        value = originalExif.getAttribute(ExifInterface.TAG_FLASH);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_FLASH, value);
        }

        value = originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                    value);
        }

        value = originalExif
                .getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        if (value != null) {
            attributesExif.setAttribute(
                    ExifInterface.TAG_GPS_LATITUDE_REF, value);
        }

        value = originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                    value);
        }

        value = originalExif
                .getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        if (value != null) {
            attributesExif.setAttribute(
                    ExifInterface.TAG_GPS_LONGITUDE_REF, value);
        }

        // The image size and orientation copied here are provisional. copyPhoto overwrites all
        // three after this call.
        value = originalExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH,
                    value);
        }

        value = originalExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH,
                    value);
        }
        value = originalExif.getAttribute(ExifInterface.TAG_MAKE);
        if (value != null) {
            attributesExif
                    .setAttribute(ExifInterface.TAG_MAKE, value);
        }
        value = originalExif.getAttribute(ExifInterface.TAG_MODEL);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_MODEL,
                    value);
        }
        value = originalExif
                .getAttribute(ExifInterface.TAG_ORIENTATION);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    value);
        }
        value = originalExif
                .getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        if (value != null) {
            attributesExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE,
                    value);
        }
        // The thumbnail is written only for a non-empty path and a buffer of 1 to 61,439 bytes,
        // which is 3 x 20480 minus one.
        if (!TextUtils.isEmpty(filePath) && bytes != null && bytes.length > 0 && bytes.length < 3 * 20480) {
            fundamental.SetExifthumbnail(filePath, bytes);
        }
    }

    /**
     * Rotates, flipping if asked, and turns OutOfMemoryException into a null result, so callers
     * need no try block.
     */
    public static Bitmap rotateBitmap(Bitmap bm, int rotateAngle, boolean isFlip) {
        try {
            return rotate(bm, rotateAngle, isFlip);
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes through to the inherited getCircleBitmap with the given angle.
     */
    public static Bitmap getCircleCornerBitmap(Bitmap original, int angle) throws OutOfMemoryException {
        return getCircleBitmap(original, angle);
    }

    /**
     * Encodes the bitmap as JPEG bytes and returns null for a null bitmap. With needApMinSize,
     * quality drops by a factor of 0.8 until the output is at most 32 KB. With needAvMinSize, it
     * drops the same way until the output is at most 5 MB minus 100 bytes. With neither, a single
     * pass at quality 85 is used. needApMinSize takes priority over needAvMinSize.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle, boolean needApMinSize, boolean needAvMinSize) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream splitOutput = new ByteArrayOutputStream();
        // The initial buffer is empty, and because length 0 satisfies the loop condition, each
        // size-limited loop encodes at least once.
        byte[] splitBuf = splitOutput.toByteArray();
        int quality = 85;
        if (needApMinSize) {
            while (splitBuf != null && (splitBuf.length <= 0 || splitBuf.length > 32 * 1024)) {
                splitOutput.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, splitOutput);
                splitBuf = splitOutput.toByteArray();
                // Qualities tried run 85, 68, 54, 43, 34, 27, 21, 16, 12, 9, 7, 5, 4, 3, 2, 1. The
                // step after 1 truncates to 0, which triggers the shrink below.
                quality = (int) (quality * 0.8f);
                if (quality <= 0) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // When quality has decayed to 0 without reaching 32 KB, the bitmap is recycled
                    // even if needRecycle is false. It is replaced by a half-size decode of the last
                    // output, and compression restarts at 95, so each later round works on a
                    // smaller, already degraded image.
                    bitmap = BitmapFactory.decodeByteArray(splitBuf, 0, splitBuf.length);
                    // Each side is halved but kept at least 1 px. For example, a 1x3 bitmap
                    // becomes 1x1.
                    Bitmap halfBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                            Math.max(1, bitmap.getHeight() / 2), true);
                    if (halfBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = halfBitmap;
                    }
                    quality = 95;
                }
            }
        } else if (needAvMinSize) {
            while (splitBuf != null && (splitBuf.length <= 0 || splitBuf.length > 5 * 1024 * 1024 - 100)) {
                splitOutput.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, splitOutput);
                splitBuf = splitOutput.toByteArray();
                quality = (int) (quality * 0.8f);
            }
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, splitOutput);
            splitBuf = splitOutput.toByteArray();
        }

        try {
            // With needRecycle, the bitmap is recycled; in the 32 KB mode this may be the
            // internally created half-size replacement rather than the caller's. Closing a
            // ByteArrayOutputStream has no effect, so the returned bytes stay valid.
            if (needRecycle) {
                bitmap.recycle();
            }
            splitOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return splitBuf;
    }

    /**
     * Calls System.gc at most once every 60,000 ms across all callers. It is timed with
     * elapsedRealtime, so changes to the wall clock do not affect the interval.
     */
    protected static void causeGC() {
        if (SystemClock.elapsedRealtime() - lastGcTime >= 60000) {
            System.gc();
            lastGcTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Compresses the bitmap through the writer stream of the given camera ExifInterface and
     * returns compress's result. An empty path or a null exifInterface writes nothing and returns
     * false, although a delete requested by ifDeleteFile has already happened by then. pngQuality
     * is passed as the quality value for any format.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat compressFormat, int pngQuality, boolean ifDeleteFile, com.dw.btime.media.camera.exif.ExifInterface exifInterface) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            if (ifDeleteFile) {
                // 删掉原来存在的文件
                File f = new File(path);
                if (f.exists()) {
                    boolean res = f.delete();
                    Log.d("BTBitmapUtils", "saveBitmap : existed file is deleted res = " + res);
                }
            }

            OutputStream os = null;
            try {
                // After a normal close the stream is set to null, so the finally block does not
                // close it a second time. The finally block closes it only after an exception.
                os = exifInterface != null ? exifInterface.getExifWriterStream(path) : null;
                if (os != null) {
                    result = bitmap.compress(compressFormat, pngQuality, os);
                    os.flush();
                    os.close();
                    os = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable tt) {
                        tt.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the long-side to short-side ratio, or 0 when the array is null or its longer side is
     * at most 1000 px. Example: {1080, 2700} gives 2700/1080 = 2.5. The array must hold at least
     * two entries.
     */
    public static float getRadio(int[] size) {
        float radio = 0;
        if (size == null || !isLongSide(size)) {
            return radio;
        }
        try {
            radio = Math.max(size[0], size[1]) / (float) Math.min(size[0], size[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return radio;

    }

    public static boolean isLongSide(int[] size) {
        if (size == null) {
            return false;
        }
        // The image is long-sided only when its larger dimension exceeds 1000 px, so 1000x1000
        // returns false.
        return Math.max(size[0], size[1]) > 1000;
    }

    /**
     * Returns true when the measured size's ratio is strictly above 2.5. For example, 1200x4000
     * (about 3.33) is long, while 1080x2700 (exactly 2.5) and any image of 1000 px or less are
     * not.
     */
    public static boolean isLongImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        int[] size = BitmapUtils.getImageSize(filePath, false);
        return BTBitmapUtils.getRadio(size) > LONG_IMAGE_RADIUS;
    }

    /**
     * An existing, non-empty file is judged by its content, and an exception there returns false.
     * A missing or empty file falls back to its extension, compared case-insensitively, so "a.GIF"
     * gives true. A path with no dot gives a null extension and false.
     */
    public static boolean isGIF(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File f = new File(filePath);
        if (f.exists() && f.length() > 0) {
            try {
                int format = fundamental.getimagefomat(filePath);
                boolean isGif = format == fundamental.T_GIF;
                return isGif;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            int dotIndex = filePath.lastIndexOf(".");
            String ext = dotIndex != -1 ? filePath.substring(dotIndex) : null;
            return ".gif".equalsIgnoreCase(ext);
        }
        return false;
    }

    /**
     * msec is multiplied by 1000 because getFrameAtTime takes microseconds. The retriever is
     * released in every case. Any failure returns null.
     */
    public static Bitmap getVideoThumbnail(String url, int msec) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(url);
            bitmap = retriever.getFrameAtTime(msec * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        if (bitmap == null) {
            return null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int maxSize = Math.max(width, height);
            // Frames whose longer side exceeds 512 are scaled so that side becomes 512, with
            // rounding. For example, 1920x1080 uses a scale of about 0.2667 and becomes 512x288.
            if (maxSize > 512) {
                final float scale = 512F / maxSize;
                width = Math.round(scale * width);
                height = Math.round(scale * height);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        }
    }

    /**
     * msec is passed to getFrameAtTime unconverted, and that method reads its time in
     * microseconds. OPTION_PREVIOUS_SYNC picks the sync frame at or before that time. The result
     * is limited to 512 px on its longer side, as in getVideoThumbnail, and a RuntimeException
     * leaves it null.
     */
    public static Bitmap createVideoThumbnailInPreviousFrame(String url, long msec) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            // http, https and widevine addresses go through the overload that takes a header map,
            // here an empty one. Everything else is handed to the plain path overload.
            if (url.trim().toLowerCase().startsWith("http://") || url.trim().toLowerCase().startsWith("https://")
                    || url.trim().toLowerCase().startsWith("widevine://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }

            bitmap = retriever.getFrameAtTime(msec, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);

        } catch (RuntimeException ex) {

        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }

        if (bitmap == null) {
            return null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int maxSize = Math.max(width, height);
            if (maxSize > 512) {
                final float scale = 512F / maxSize;
                width = Math.round(scale * width);
                height = Math.round(scale * height);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        }
    }

    /**
     * Reads face boxes stored with the picture's FileData and returns the part of the
     * facesMaxWidth x facesMaxHeight image, as 0 to 1 fractions, that a photoWidth x photoHeight
     * window shows when the image is scaled to fill it and centred on the faces. Landscape images
     * scale by height, while portrait and square images scale by width. It returns null when face
     * data is missing or empty or when no centre is found.
     */
    @Nullable
    public static RectF checkFaces(String picPath, int photoWidth, int photoHeight, int facesMaxWidth, int facesMaxHeight) {

        FileData fileData = FileDataUtils.createFileData(picPath);
        if (fileData == null || fileData.getExtInfo() == null ||
                fileData.getExtInfo().getDetectInfo() == null || fileData.getExtInfo().getDetectInfo().getFaces() == null || fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos() == null
                || fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos().isEmpty()) {
            return null;
        }
        List<FaceInfo> faceInfoList = fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos();
        float widthRatio = 0, heightRatio = 0;
        if (facesMaxWidth > facesMaxHeight) {//按照高度缩放
            heightRatio = photoHeight / (facesMaxHeight * 1.0f);
        } else {//按照宽度缩放
            widthRatio = photoWidth / (facesMaxWidth * 1.0f);
        }

        // Only the ratio for the active axis is set, and the other stays 0. targetRatio therefore
        // always holds the non-zero one.
        float widDeviation, heightDeviation, targetRatio = facesMaxWidth > facesMaxHeight ? heightRatio : widthRatio;
        float[] center = new float[2];
        // One face centres on its box midpoint. With two or more, the window extent on the cropped
        // axis becomes the allowed spread passed to getGroupFaceCenter, and only the deviation for
        // the active axis is used. Example: a 4000x3000 image in a 1000x1000 window gives
        // heightRatio 1/3 and widDeviation = 1000/(4000/3) = 0.75.
        if (faceInfoList.size() == 1) {
            //单人脸取 人像框中心点
            center = getFaceCenter(faceInfoList.get(0));
        } else if (faceInfoList.size() >= 2) {
            //双人脸取两点中心点
            //距离左右边框的距离
            widDeviation = photoWidth / (facesMaxWidth * heightRatio);
            //距离上下边框的距离
            heightDeviation = photoHeight / (facesMaxHeight * widthRatio);
            if (facesMaxWidth > facesMaxHeight) {//按照高度缩放
                center = getGroupFaceCenter(1, faceInfoList, widDeviation);
                targetRatio = heightRatio;
            } else {//按照宽度缩放
                center = getGroupFaceCenter(2, faceInfoList, heightDeviation);
                targetRatio = widthRatio;
            }
        }
        if (center != null) {
            float scalePhotoWidth = facesMaxWidth * targetRatio;
            float scalePhotoHeight = facesMaxHeight * targetRatio;
            RectF rectF = new RectF();
            // The window is centred on the face, clamped at 0, and shifted back when it passes 1,
            // so its width is preserved. Continuing the example, a width of 0.75 and a centre of
            // 0.9 give left 0.525 and right 1.275, which shifts to 0.25..1.
            rectF.left = center[0] - (photoWidth / (2 * scalePhotoWidth));
            if (rectF.left < 0) {
                rectF.left = 0;
            }
            rectF.right = rectF.left + photoWidth / scalePhotoWidth;
            if (rectF.right > 1) {
                float rightOffset = rectF.right - 1;
                rectF.right = 1;
                rectF.left = rectF.left - rightOffset;
                if (rectF.left < 0) {
                    rectF.left = 0;
                }
            }

            // The vertical extent uses the same centre, clamp and shift rule. In the example the
            // height fraction is 1000/1000 = 1, so the window spans 0..1 vertically.
            rectF.top = center[1] - (photoHeight / (2 * scalePhotoHeight));
            if (rectF.top < 0) {
                rectF.top = 0;
            }
            rectF.bottom = rectF.top + photoHeight / scalePhotoHeight;
            if (rectF.bottom >1){
                float bottomOffset = rectF.bottom-1;
                rectF.bottom =1;
                rectF.top = rectF.top - bottomOffset;
                if (rectF.top < 0) {
                    rectF.top = 0;
                }
            }
            return rectF;
        }
        return null;
    }

    /**
     * Returns the midpoint of the face box as {x, y}, or null for a null face.
     */
    private static float[] getFaceCenter(FaceInfo faceInfo) {
        if (faceInfo == null) return null;
        float left = faceInfo.getLeft().floatValue();
        float top = faceInfo.getTop().floatValue();
        float right = faceInfo.getRight().floatValue();
        float bottom = faceInfo.getBottom().floatValue();
        float[] center = new float[2];
        center[0] = (float) ((left + right) / 2);
        center[1] = (float) ((top + bottom) / 2);
        return center;
    }

    /**
     * 计算多人脸的中心点
     *
     * @param scaleType 缩放类型 1、按照高度缩放  2、按照宽度缩放
     * @param faceInfo  人脸列表
     * @param deviation 人脸相对边框的的最大允许距离
     */
    private static float[] getGroupFaceCenter(int scaleType, List<FaceInfo> faceInfo, float deviation) {
        // Builds one bounding box over every face whose four edges are all present and remembers
        // the face with the largest area. If the box spread on the chosen axis (x for type 1, y
        // for type 2) exceeds deviation, the largest face's centre is used instead. Example: faces
        // spanning x 0.1..0.2 and 0.7..0.8 with deviation 0.75 give a spread of 0.7 and a centre x
        // of 0.45. With a deviation of 0.5, the larger face's centre wins.
        if (faceInfo == null || faceInfo.isEmpty()) return null;
        float[] center = new float[2];
        // The extremes start at the opposite bounds of the 0..1 range, so the first complete face
        // sets them. If every face is skipped, the spread is -1 and the centre comes out as (0.5,
        // 0.5).
        float mostLeft = 1;
        float mostTop = 1;
        float mostRight = 0;
        float mostBottom = 0;
        double maxArea = 0;
        FaceInfo faceMaxArea = null;
        for (int i = 0; i < faceInfo.size(); i++) {
            FaceInfo info = faceInfo.get(i);
            if (info.getLeft() == null || info.getTop() == null || info.getRight() == null || info.getBottom() == null)
                continue;
            if (info.getLeft() < mostLeft) {
                mostLeft = info.getLeft().floatValue();
            }
            if (info.getRight() > mostRight) {
                mostRight = info.getRight().floatValue();
            }
            if (info.getTop() < mostTop) {
                mostTop = info.getTop().floatValue();
            }
            if (info.getBottom() > mostBottom) {
                mostBottom = info.getBottom().floatValue();
            }
            //取最大人脸
            double area = (info.getRight() - info.getLeft()) * (info.getBottom() - info.getTop());
            if (area > maxArea) {
                maxArea = area;
                faceMaxArea = info;
            }
        }
        switch (scaleType) {
            case 1:
                if (mostRight - mostLeft > deviation) {//超出相对距离 取最大人脸
                    if (faceMaxArea != null) {
                        return getFaceCenter(faceMaxArea);
                    }
                    return null;
                }
                center[0] = (mostLeft + mostRight) / 2;
                center[1] = (mostTop + mostBottom) / 2;
                break;
            case 2:
                if (mostBottom - mostTop > deviation) {
                    if (faceMaxArea != null) {
                        return getFaceCenter(faceMaxArea);
                    }
                    return null;
                }
                center[0] = (mostLeft + mostRight) / 2;
                center[1] = (mostTop + mostBottom) / 2;
                break;
            // Any scale type other than 1 or 2 yields null, and checkFaces then returns null too.
            default:
                return null;
        }
        return center;
    }
}
