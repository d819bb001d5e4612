/*
 * Static image helpers built on BitmapUtils. They decode photos from disk at a bounded size, turn
 * them upright using the EXIF orientation, optionally stamp a watermark, and re-encode them to a
 * destination file while carrying EXIF tags and a small embedded thumbnail across. The load and
 * copy paths share one sequence: a bounds-only decode, an orientation read, a target size, a
 * subsampled decode, an exact rescale, then rotation. Camera capture bytes go through saveJPG and
 * saveJPGForClass, which crop, rotate and flip the pixels and write them with rewritten EXIF
 * through saveBitmap. The remaining helpers answer questions about images and videos (long image,
 * GIF, frame thumbnails, face-centred crop rectangles, EXIF date and location) and render views
 * into bitmaps, while causeGC throttles explicit collection through a timestamp kept in the
 * engine's Config.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.dto.file.FaceInfo;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.qbb.image.fundamental;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends BitmapUtils so that getFitInSize, rotate, decodeFile, createNativeAllocOptions,
 * getImageSize and the other inherited helpers are called here unqualified. Static methods that
 * share a name with a parent method hide it rather than override it.
 */
public class BTBitmapUtils extends BitmapUtils {
    /**
     * Threshold for isLongImage: an image counts as long when getRadio, its long side over its
     * short side, is above 2.5. For example, 1200x400 gives 3.0 and qualifies.
     */
    public static final float LONG_IMAGE_RADIUS = 2.5f;

    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current size. Returns null for a
     * null view, or for one that has no width or height yet, for example before its first layout
     * pass.
     */
    public static Bitmap getBitmapFromView(View view) {
        long startTime = System.currentTimeMillis();
        if (view == null) {
            return null;
        } else {
            Bitmap bitmap;
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight()
                        , Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The background drawable is painted before view.draw, so the view's own drawing
                // lands on top of it; with no background the canvas stays transparent.
                Drawable bgDrawable = view.getBackground();
                if (bgDrawable != null) {
                    bgDrawable.draw(canvas);
                } else {
                    canvas.drawColor(Color.TRANSPARENT);
                }
                view.draw(canvas);
                Log.d("Sample", "View2Bitmap time = " + (System.currentTimeMillis() - startTime) + "ms");
                return bitmap;
            } else {
                return null;
            }
        }
    }

    /**
     * Re-exposes the parent's loader under this class's name; the result and any
     * OutOfMemoryException come straight from BitmapUtils.loadFitInBitmap.
     */
    public static Bitmap loadFitInBitmap(String path, int width, int height) throws OutOfMemoryException {
        return BitmapUtils.loadFitInBitmap(path, width, height);
    }

    /**
     * Decodes an image file scaled to the fit size for width x height and turned upright per its
     * EXIF tag. Worked case: a 4000x3000 photo tagged ROTATE_90 is sized as 3000 wide by 4000
     * high. If the fit size comes back as 1080x1440, the sample size is max(floor(4000/1440),
     * floor(3000/1080)) = 2. The decode is then about 2000x1500, it is scaled to 1440x1080 and
     * rotated to 1080x1440. Returns null when the file has no readable size or fails to decode.
     */
    public static Bitmap loadFitCenterBitmap(String path, int width, int height) throws OutOfMemoryException {
        String fileType = com.dw.btime.core.utils.FileUtils.getFileType(path);
        // The PNG choice for createNativeAllocOptions rests only on the extension returned by
        // getFileType, compared with ".png" ignoring case.
        BitmapFactory.Options options = createNativeAllocOptions(fileType != null && fileType.equalsIgnoreCase(".png"));
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. The same
        // options object is reused for the real decode once inJustDecodeBounds is cleared.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int oh = options.outHeight;
        int ow = options.outWidth;
        if (oh > 0 && ow > 0) {
            // A file whose EXIF cannot be read is treated as unrotated instead of failing the
            // load.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int angle = 0;
            // ch and cw hold the upright width and height. They are outWidth and outHeight as
            // stored, or swapped for 90 and 270 degree tags, so the fit size is computed for the
            // image as it will finally appear. Any other orientation value, flips included, leaves
            // angle at 0.
            int cw = options.outHeight;
            int ch = options.outWidth;
            int orientation;
            if (exif != null) {
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    angle = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    cw = options.outWidth;
                    ch = options.outHeight;
                    angle = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    cw = options.outWidth;
                    ch = options.outHeight;
                    angle = 270;
                }
            }

            int[] fitsize = getFitInSize(ch, cw, width, height);
            int destWidth = fitsize[0];
            int destHeight = fitsize[1];
            // Each sample size is the floor of source over target along one axis, and the larger
            // of the two is used so the decode is no bigger than needed on either axis. The other
            // axis can end slightly under its target; the rescale below brings it to the exact
            // size. BitmapFactory rounds the value down to a power of two. Example: 4000/1000 = 4
            // and 3000/800 = 3 give 4.
            int sampleSizeH = (int) Math.floor(((double) cw) / ((double) destHeight));
            int sampleSizeW = (int) Math.floor(((double) ch) / ((double) destWidth));
            options.inSampleSize = sampleSizeH;
            if (options.inSampleSize < sampleSizeW) {
                options.inSampleSize = sampleSizeW;
            }
            // A target larger than the source floors to 0, which is raised to 1 so the file
            // decodes at full size.
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = null;
            // Decode failures other than running out of memory yield null. OutOfMemoryError
            // becomes the checked OutOfMemoryException, so callers have to handle it.
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError soe) {
                soe.printStackTrace();
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException(e.getMessage());
            }
            if (bitmap == null)
                return null;

            // The decoded pixels are still unrotated, so for 90 and 270 degrees the target is
            // swapped back to the pre-rotation orientation before scaling.
            int newWidth, newHeight;
            if (angle != 90 && angle != 270) {
                newWidth = destWidth;
                newHeight = destHeight;
            } else {
                newWidth = destHeight;
                newHeight = destWidth;
            }

            float scale = Math.min(newWidth / (1.0f * bitmap.getWidth()), newHeight / (1.0f * bitmap.getHeight()));

            Bitmap tempBitmap = null;
            try {
                // Scales to exactly the target size. The decoded bitmap is recycled only when a
                // new one was created, because createScaledBitmap hands back its input when the
                // size already matches.
                tempBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                if (tempBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = null;
                }
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException(e.getMessage());
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rotation is applied last, to the already reduced bitmap.
            if (angle > 0) {
                tempBitmap = rotate(tempBitmap, angle);
            }
            causeGC();
            return tempBitmap;
        }

        return null;
    }

    /**
     * Re-exposes the parent's fit-out loader; isFull and the result pass through unchanged.
     */
    public static Bitmap loadFitOutBitmap(String path, int width, int height, boolean isFull)
            throws OutOfMemoryException {
        return BitmapUtils.loadFitOutBitmap(path, width, height, isFull);
    }

    /**
     * Re-encodes the image at from into to. It caps both the longest side (maxDimp) and the pixel
     * count (maxPixelCount), turns the image upright, and writes PNG or JPEG at the given quality;
     * for JPEG it also copies EXIF tags. When width and height are both positive, a thumbnail
     * fitted to them is embedded. Returns false when the destination folder cannot be made, or
     * when the source has no size or fails to decode. OutOfMemoryError during decode or scaling
     * surfaces as OutOfMemoryException.
     */
    public static boolean copyPhoto(String from, String to, long maxPixelCount,
                                    int maxDimp, int quality, int width, int height)
            throws OutOfMemoryException {
        File file = new File(to);
        String destDir = file.getParent();
        // mkdirs can return false when the folder appeared in the meantime, so failure counts only
        // if the folder still does not exist afterwards.
        if (destDir != null) {
            File destDirFile = new File(destDir);
            boolean result = true;
            if (!destDirFile.exists()) {
                result = destDirFile.mkdirs();
                if (!result && !destDirFile.exists()) {
                    Log.e("copyPhoto", "mkdirs failed!, path=" + destDirFile.getAbsolutePath());
                    return false;
                }
            }
        }
        String fileType = FileUtils.getFileType(from);
        boolean isPng = fileType != null && fileType.equalsIgnoreCase(".png");
        // From API 27 the format is read from the file contents by fundamental.getimagefomat,
        // overriding the extension check, so a PNG stored under another extension is still written
        // as PNG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            isPng = fundamental.getimagefomat(from) == fundamental.T_PNG;
        }
        BitmapFactory.Options options = createNativeAllocOptions(isPng);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from, options);
        int oh = options.outHeight;
        int ow = options.outWidth;
        if (oh > 0 && ow > 0) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(from);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            int angle = 0;
            int cw = options.outHeight;
            int ch = options.outWidth;
            // orientation starts as NORMAL so a file without readable EXIF is stamped upright. A
            // rotation tag is reset to NORMAL because the pixels get rotated below, while any
            // other tag value, flips included, is written back unchanged.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (exif != null) {
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    angle = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    cw = options.outWidth;
                    ch = options.outHeight;
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    angle = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    cw = options.outWidth;
                    ch = options.outHeight;
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    angle = 270;
                }
            }

            // Size selection has three cases. If both sides are under maxDimp but the pixel count
            // is over budget, only the budget applies: 3000x2000 with a 4,000,000 budget gives
            // ratio sqrt(1.5) ≈ 1.2247 and a target of 2449x1633, each side divided and rounded
            // half up. If either side reaches maxDimp, the image is first fitted into maxDimp x
            // maxDimp and then reduced the same way if still over budget. An image within both
            // limits keeps its size.
            int destWidth = ch;
            int destHeight = cw;
            if (options.outHeight < maxDimp && options.outWidth < maxDimp && ch * cw > maxPixelCount) {
                double ratio = Math.sqrt(ch * cw / (double) maxPixelCount);
                destHeight = (int) ((double) cw / ratio + 0.5);
                destWidth = (int) ((double) ch / ratio + 0.5);
            } else if (options.outHeight >= maxDimp || options.outWidth >= maxDimp) {
                int[] fitsize = getFitInSize(ch, cw, maxDimp, maxDimp);
                destWidth = fitsize[0];
                destHeight = fitsize[1];
                int pixelCount = destWidth * destHeight;
                if (pixelCount > maxPixelCount) {
                    double ratio = Math.sqrt(pixelCount / (double) maxPixelCount);
                    destWidth = (int) ((double) destWidth / ratio + 0.5);
                    destHeight = (int) ((double) destHeight / ratio + 0.5);
                }
            }

            // The sample-size rule is the same as in loadFitCenterBitmap: the larger floored
            // per-axis ratio, at least 1. For the 2449x1633 target above, both ratios floor to 1,
            // so the file decodes at full size and the following rescale shrinks it.
            int sampleSizeH = (int) Math.floor(((double) cw) / ((double) destHeight));
            int sampleSizeW = (int) Math.floor(((double) ch) / ((double) destWidth));
            options.inSampleSize = sampleSizeH;
            if (options.inSampleSize < sampleSizeW) {
                options.inSampleSize = sampleSizeW;
            }
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = null;
            try {
                // decodeFile here is the inherited helper, not BitmapFactory's, and it takes the
                // prepared options.
                bitmap = decodeFile(from, options);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException(e.getMessage());
            }
            if (bitmap == null)
                return false;
            // The target is swapped to the unrotated orientation of the decoded pixels for 90 and
            // 270 degree tags.
            int newWidth = destWidth;
            int newHeight = destHeight;
            if (angle == 90 || angle == 270) {
                newHeight = destWidth;
                newWidth = destHeight;
            }
            int decodedWidth = bitmap.getWidth();
            int decodedHeight = bitmap.getHeight();
            Bitmap tempBitmap = bitmap;
            // Rescales only when the decode is larger than the target on some side. A decode no
            // larger than the target on both sides is encoded as it is.
            if (decodedWidth > newWidth || decodedHeight > newHeight) {
                try {
                    tempBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    throw new OutOfMemoryException(e.getMessage());
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                    tempBitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    tempBitmap = null;
                }
                if (tempBitmap != bitmap)
                    bitmap.recycle();
            }
            // retBitmap is the upright bitmap that gets encoded. exifDatas stays null unless a
            // thumbnail is produced.
            Bitmap retBitmap = tempBitmap;
            byte[] exifDatas = null;
            if (angle > 0) {
                retBitmap = rotate(tempBitmap, angle);
            }
            boolean result = false;
            if (retBitmap != null) {
                FileOutputStream stream = null;
                try {
                    // cw and ch are reset to the encoded bitmap's height and width, so the EXIF
                    // length and width written later describe the saved pixels rather than the
                    // source.
                    cw = retBitmap.getHeight();
                    ch = retBitmap.getWidth();
                    if (height > 0 && width > 0) {
                        // 生成缩略图数据, 写入 exif
                        int[] fitsize = getFitInSize(ch, cw, width, height);
                        Bitmap thumbBitmap = null;
                        ByteArrayOutputStream bos = null;
                        try {
                            // The thumbnail is JPEG at quality 100 whatever the output format, and
                            // only its bytes are kept; its bitmap is recycled in the finally block
                            // whatever happens.
                            thumbBitmap = Bitmap.createScaledBitmap(retBitmap, fitsize[0], fitsize[1], true);
                            if (thumbBitmap != null) {
                                bos = new ByteArrayOutputStream();
                                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                exifDatas = bos.toByteArray();
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            throw new OutOfMemoryException(e.getMessage());
                        } catch (StackOverflowError soe) {
                            soe.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (thumbBitmap != null)
                                thumbBitmap.recycle();
                        }
                    }
                    // The main encode runs after the thumbnail bytes are taken, because retBitmap
                    // is recycled in the finally block right after writing. PNG ignores the
                    // quality value; JPEG uses it.
                    stream = new FileOutputStream(to);
                    if (isPng) {
                        retBitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
                    } else {
                        retBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                    }
                    result = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    retBitmap.recycle();
                    retBitmap = null;
                }
            }
            // EXIF is copied only for non-PNG output, after the stream is closed, since both
            // ExifInterface instances read the files from disk. The length, width and orientation
            // set after copyExif replace the source values it copied.
            if (!isPng) {
                try {
                    exif = new ExifInterface(from);
                    ExifInterface newexif = new ExifInterface(to);
                    copyExif(exif, newexif, to, exifDatas);
                    newexif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, Integer.toString(cw));
                    newexif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, Integer.toString(ch));
                    newexif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
                    newexif.saveAttributes();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            causeGC();
            return result;
        }

        return false;
    }

    /**
     * Copies a fixed set of EXIF tags from oldexif to newexif, each only when the source has a
     * value. Three tags are copied only from Honeycomb and the two altitude tags only from
     * Gingerbread, per the version checks. This method does not call saveAttributes, so the copied
     * tags reach disk only when the caller does.
     */
    public static void copyExif(ExifInterface oldexif, ExifInterface newexif, String path,
                                byte[] thumbnail) {
        if (oldexif != null && newexif != null) {
            String value;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                value = oldexif.getAttribute(ExifInterface.TAG_F_NUMBER);
                if (value != null) {
                    newexif.setAttribute(ExifInterface.TAG_F_NUMBER, value);
                }

                value = oldexif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                if (value != null) {
                    newexif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, value);
                }

                value = oldexif.getAttribute(ExifInterface.TAG_ISO);
                if (value != null) {
                    newexif.setAttribute(ExifInterface.TAG_ISO, value);
                }
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                value = oldexif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                if (value != null) {
                    newexif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, value);
                }

                value = oldexif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
                if (value != null) {
                    newexif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, value);
                }
            }

            value = oldexif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_DATETIME);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_DATETIME, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_FLASH);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_FLASH, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_MAKE);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_MAKE, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_MODEL);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_MODEL, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_ORIENTATION, value);
            }

            value = oldexif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            if (value != null) {
                newexif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, value);
            }

            // The thumbnail is embedded into the file at path only when it is non-empty and under
            // 60 * 1024 = 61,440 bytes and the path is non-empty; otherwise it is skipped without
            // error.
            if (!TextUtils.isEmpty(path) && thumbnail != null
                    && thumbnail.length > 0 && thumbnail.length < 60 * 1024) {
                fundamental.SetExifthumbnail(path, thumbnail);
            }
        }
    }

    /**
     * Draws src onto a new bitmap of the same size. At the bottom-left it adds a logo made of two
     * layered pairs of drawables and a line naming the signed-in user; at the top-right it adds
     * textContent when given. Returns null for a null src, for one narrower than 440 or shorter
     * than 112 pixels, and after any non-memory failure. src itself is not modified or recycled
     * here.
     */
    public static Bitmap watermark(Context context, Bitmap src, float scale, String textContent) throws OutOfMemoryException {

        if (src == null) {
            return null;
        }

        // scale is forced into (0, 1]: values above 1 and values of 0 or below both become 1, so
        // every size below is at most its full-scale value.
        if (scale > 1) {
            scale = 1;
        }

        if (scale <= 0) {
            scale = 1;
        }

        // Strings and dimensions come from Resources with the default configuration and font scale
        // 1, so the watermark text size does not follow the user's font-size setting.
        Resources resources = getDefaultConfigResources(context);

        // The sender is the user's screen name when one is set. A missing user or empty name falls
        // back to the no-name string.
        UserData userData = BTEngine.singleton().getUserMgr().getUserData();

        String textSender = resources.getString(R.string.str_watermark_no_name);
        if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
            textSender = userData.getScreenName();
        }

        int w = src.getWidth();
        int h = src.getHeight();
        int maxW = 440;
        int maxH = 112;

        if (w < maxW || h < maxH) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {

            // scaledDensity holds the display width in pixels, and 720 or less selects the smaller
            // spacing set. Example: on a 1080-pixel-wide screen with scale 0.5, margin is 15 and
            // both gaps are 7.
            int scaledDensity = resources.getDisplayMetrics().widthPixels;

            int margin = (int) (scaledDensity <= 720 ? 20 * scale : 30 * scale);

            int imeSap = (int) (scaledDensity <= 720 ? 9 * scale : 14 * scale);
            int imnSap = (int) (scaledDensity <= 720 ? 9 * scale : 14 * scale);
            int textSize = (int) (resources.getDimensionPixelSize(R.dimen.watermark_text_size) * scale);

            // Each drawable is decoded at its resource size and shrunk by scale. A failed decode
            // leaves that variable null.
            Bitmap watermarkIcon = decodeScaledBitmap(resources, scale, R.drawable.ic_watermark_icon);
            Bitmap watermarkChar = decodeScaledBitmap(resources, scale, R.drawable.ic_watermark_char);
            Bitmap watermarkIcon1 = decodeScaledBitmap(resources, scale, R.drawable.ic_watermark_icon1);
            Bitmap watermarkChar1 = decodeScaledBitmap(resources, scale, R.drawable.ic_watermark_char1);


            int icW = 0;
            int iconH = 0;

            // The logo's height and width come from watermarkIcon alone and drive both the
            // vertical placement and the text's left offset. Without that icon they stay 0.
            if (watermarkIcon != null) {
                iconH = watermarkIcon.getHeight();
                icW = watermarkIcon.getWidth();
            }
            // This format string is read from the context's own Resources, not the
            // default-configuration ones used above.
            String text = context.getResources().getString(R.string.str_im_from_format, textSender);


            Canvas cas = new Canvas(bitmap);
            cas.drawBitmap(src, 0, 0, null);

            // The first icon and character pair is inset margin pixels from the left, with its
            // bottom edge margin pixels above the image bottom. The character image starts after
            // the icon width plus the gap.
            float textTop = h - margin - iconH;
            int textLeft = margin;

            cas.drawBitmap(watermarkIcon1, textLeft, textTop, null);
            textLeft += icW;

            textLeft += imeSap;

            cas.drawBitmap(watermarkChar1, textLeft, textTop, null);

            // The second pair is drawn at the same places shifted one pixel left and one up, so it
            // lies over the first with a one-pixel offset.
            textTop = h - margin - iconH - 1;
            textLeft = margin - 1;

            cas.drawBitmap(watermarkIcon, textLeft, textTop, null);
            textLeft += icW;

            textLeft += imeSap;

            cas.drawBitmap(watermarkChar, textLeft, textTop, null);

            // Text paint: bold, anti-aliased, white at 0xCC alpha, with a faint grey shadow offset
            // by half a pixel.
            Paint p = new Paint();
            Rect bound = new Rect();
            p.setFakeBoldText(true);
            p.setShadowLayer(0.05f, 0.5f, 0.5f, 0xFF969696);
            p.setColor(0xCCFFFFFF);
            p.setTextSize(textSize);
            p.setTextAlign(Paint.Align.LEFT);
            p.setAntiAlias(true);
            // The measured bounds put the line's baseline half the text height above the bottom
            // margin. Its left edge sits after the icon width plus the gap, the same x as the
            // character image.
            p.getTextBounds(text, 0, text.length(), bound);

            cas.drawText(text, margin + icW + imnSap, h - margin - bound.height() / 2, p);


            // The optional second text is right-aligned: its right edge sits rt pixels from the
            // image's right edge and its baseline half its height below top. Example at scale 0.5
            // on a 1080-pixel screen: rt = 15 and top = 24.
            if (!TextUtils.isEmpty(textContent)) {
                textSize = (int) (resources.getDimensionPixelSize(R.dimen.event_ad_water_mark_size) * scale);
                p.setTextSize(textSize);
                p.getTextBounds(textContent, 0, textContent.length(), bound);
                int rt = scaledDensity <= 720 ? 20 : 30;
                int top = (int) ((scaledDensity <= 720 ? 32 : 48) * scale);
                rt *= scale;
                cas.drawText(textContent, w - rt - bound.width(), top + bound.height() / 2, p);
            }

            cas.save();
            cas.restore();


        } catch (OutOfMemoryError e) {
            // Running out of memory is rethrown as the checked exception. Any other failure drops
            // the partly drawn result and returns null.
            throw new OutOfMemoryException(e.getMessage());
        } catch (StackOverflowError soe) {
            soe.printStackTrace();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Copies an image to to, re-encoding only when needed: for a watermark, a requested thumbnail,
     * a source height over maxSize, a source width over maxDimp, or an EXIF rotation. Otherwise
     * the file is copied byte for byte by FileUtils.copyFile, EXIF included. The re-encode path
     * fits the upright image into maxDimp by maxSize, decodes with subsampling, rescales, rotates
     * and watermarks. It then writes PNG or JPEG at quality and, for JPEG, copies EXIF and embeds
     * the thumbnail. Returns false when the folder cannot be made, or when the source has no size
     * or fails to decode.
     */
    public static boolean copyPhoto(Context context, String from, String to, int maxDimp,
                                    int maxSize, int quality, boolean watermark, int width, int height, String textContent)
            throws OutOfMemoryException {
        File file = new File(to);
        String destDir = file.getParent();
        if (destDir != null) {
            File destDirFile = new File(destDir);
            boolean result = true;
            if (!destDirFile.exists()) {
                result = destDirFile.mkdirs();
                if (!result && !destDirFile.exists()) {
                    Log.e("copyPhoto", "mkdirs failed!, path=" + destDirFile.getAbsolutePath());
                    return false;
                }
            }
        }
        String fileType = FileUtils.getFileType(from);
        boolean isPng = fileType != null && fileType.equalsIgnoreCase(".png");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            isPng = fundamental.getimagefomat(from) == fundamental.T_PNG;

        BitmapFactory.Options options = createNativeAllocOptions(isPng);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from, options);
        if (options.outHeight <= 0 || options.outWidth <= 0) {
            return false;
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(from);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int angle = 0;
        int cw = options.outHeight;
        int ch = options.outWidth;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (exif != null) {
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                cw = options.outWidth;
                ch = options.outHeight;
                orientation = ExifInterface.ORIENTATION_NORMAL;
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                cw = options.outWidth;
                ch = options.outHeight;
                orientation = ExifInterface.ORIENTATION_NORMAL;
                angle = 270;
            }
        }
        // Example: with maxDimp and maxSize both 1600, an untagged 1200x900 JPEG with no watermark
        // or thumbnail goes to the plain copy. The same file tagged ROTATE_90 is re-encoded.
        if (watermark || (width > 0 && height > 0) || options.outHeight > maxSize || options.outWidth > maxDimp || angle != 0) {
            // maxDimp bounds the upright width and maxSize bounds the upright height of the fit
            // size.
            int[] fitsize = getFitInSize(ch, cw, maxDimp, maxSize);
            int destWidth = fitsize[0];
            int destHeight = fitsize[1];

            int sampleSizeH = (int) Math.floor(((double) cw) / ((double) destHeight));
            int sampleSizeW = (int) Math.floor(((double) ch) / ((double) destWidth));
            options.inSampleSize = sampleSizeH;
            if (options.inSampleSize < sampleSizeW) {
                options.inSampleSize = sampleSizeW;
            }
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = null;
            try {
                bitmap = decodeFile(from, options);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException(e.getMessage());
            }
            if (bitmap == null)
                return false;

            // The target swap for 90 and 270 degrees and the shrink-only rescale follow the same
            // rules as in the other copyPhoto.
            int newWidth = destWidth;
            int newHeight = destHeight;
            if (angle == 90 || angle == 270) {
                newHeight = destWidth;
                newWidth = destHeight;
            }
            int decodedWidth = bitmap.getWidth();
            int decodedHeight = bitmap.getHeight();
            if (decodedWidth > newWidth || decodedHeight > newHeight) {
                Bitmap tempBitmap = null;
                try {
                    tempBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                } catch (OutOfMemoryError e) {
                    throw new OutOfMemoryException(e.getMessage());
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tempBitmap != bitmap) {
                    bitmap.recycle();
                }
                bitmap = tempBitmap;
            }


            // Rotation happens before the watermark, so the logo lands at the bottom-left of the
            // upright picture.
            if (angle > 0) {
                bitmap = rotate(bitmap, angle);
            }

            boolean result = false;
            byte[] exifDatas = null;
            if (bitmap != null) {
                if (watermark) {
                    // The watermark scale is the picture width over the screen width, e.g. 540 /
                    // 1080 = 0.5. A picture wider than the screen yields more than 1, which
                    // watermark clamps to 1.
                    int swidth = context.getResources().getDisplayMetrics().widthPixels;
                    float scale = (float) bitmap.getWidth() / swidth;
                    Bitmap newBitmap = null;
                    try {
                        newBitmap = watermark(context, bitmap, scale, textContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        throw new OutOfMemoryException(e.getMessage());
                    }

                    // The watermarked copy replaces the picture only when one was produced. A null
                    // result (too small a picture, or a drawing failure) leaves the unmarked
                    // picture to be saved.
                    if (newBitmap != null && newBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = newBitmap;
                    }
                }

                FileOutputStream stream = null;
                try {
                    cw = bitmap.getHeight();
                    ch = bitmap.getWidth();
                    if (width > 0 && height > 0) {
                        // 生成缩略图数据, 写入 exif
                        int[] fitSize = getFitInSize(ch, cw, width, height);
                        Bitmap tempClipBit = null;
                        ByteArrayOutputStream bos = null;
                        try {
                            // Unlike the other copyPhoto, this thumbnail is scaled without bitmap
                            // filtering.
                            tempClipBit = Bitmap.createScaledBitmap(bitmap, fitSize[0], fitSize[1], false);
                            if (tempClipBit != null) {
                                bos = new ByteArrayOutputStream();
                                tempClipBit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                exifDatas = bos.toByteArray();
                                BTLog.d("BTBitmapUtils", "copyPhoto: " + tempClipBit.getRowBytes());
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            throw new OutOfMemoryException(e.getMessage());
                        } catch (StackOverflowError soe) {
                            soe.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (tempClipBit != null) {
                                tempClipBit.recycle();
                                tempClipBit = null;
                            }
                        }
                    }

                    // The picture is encoded after the thumbnail bytes are taken, and it is
                    // recycled in the finally block once the file is written.
                    stream = new FileOutputStream(to);
                    if (isPng) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                    }
                    result = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            // For JPEG output the source EXIF is copied, then length, width and orientation are
            // overwritten with the saved picture's values; orientation is NORMAL after a rotation.
            if (!isPng) {
                try {
                    exif = new ExifInterface(from);
                    ExifInterface newexif = new ExifInterface(to);

                    copyExif(exif, newexif, to, exifDatas);

                    newexif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, Integer.toString(cw));
                    newexif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, Integer.toString(ch));
                    newexif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
                    newexif.saveAttributes();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            causeGC();
            return result;
        } else {
            // Plain byte copy for pictures that need no change; the result is whatever
            // FileUtils.copyFile reports.
            return FileUtils.copyFile(new File(from), new File(to));
        }
    }

    /**
     * Wraps rotate, passing recycle through, and turns OutOfMemoryException into a null return, so
     * callers such as saveJPG only need a null check.
     */
    public static Bitmap rotateBitmap(Bitmap src, int angle, boolean recycle) {
        try {
            return rotate(src, angle, recycle);
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes a drawable resource and scales it with doScale. OutOfMemoryError becomes the checked
     * exception. Any other failure returns what was decoded so far: the unscaled bitmap if only
     * doScale failed, otherwise null.
     */
    private static Bitmap decodeScaledBitmap(Resources resources, float scale, int drawableId) throws OutOfMemoryException {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(resources, drawableId);
            bitmap = doScale(bitmap, scale);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        } catch (StackOverflowError soe) {
            soe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns Resources with a default configuration and font scale 1, keeping the default locale.
     * From API 17 they come from a separate configuration context; below that the context's own
     * Resources are updated and keep the change after return.
     */
    private static Resources getDefaultConfigResources(Context context) {
        Resources resources = context.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        config.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(Locale.getDefault());
            return context.createConfigurationContext(config).getResources();
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        resources.updateConfiguration(config, metrics);
        return resources;
    }

    /**
     * 圆角矩形
     */
    public static Bitmap getCircleCornerBitmap(Bitmap src, int defaultWidth) throws OutOfMemoryException {
        // Delegates to the inherited getCircleBitmap with the same arguments.
        return getCircleBitmap(src, defaultWidth);
    }


    /**
     * Compresses bitmap to JPEG bytes. Video mode lowers the quality until the bytes are at most
     * 32 * 1024 = 32,768, file mode until they fit the limit in its loop condition, and the
     * default mode encodes once at quality 85. Returns null for a null bitmap. needRecycle applies
     * to the bitmap in use at the end, which in video mode can be a reduced copy rather than the
     * one passed in.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, final boolean needRecycle,
                                        boolean isVideo, boolean isFile) {
        if (bitmap == null) {
            return null;
        }
        int quality = 85;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The stream is still empty here, so byteArray starts with length 0 and each size loop
        // runs at least once.
        byte[] byteArray = output.toByteArray();
        // Each pass encodes at the current quality and then multiplies it by 0.8, truncating: 85,
        // 68, 54, 43, 34 and so on. The first pass uses 85, and the loop stops at the first
        // encoding within the limit.
        if (isVideo) {
            while (byteArray != null && (byteArray.length <= 0
                    || (byteArray.length > 32 * 1024))) {
                output.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                byteArray = output.toByteArray();
                quality = (int) (quality * 0.8f);
                // At quality 0 the input bitmap is recycled whatever needRecycle says. It is
                // replaced by a half-size decode of the latest bytes, and the loop starts again at
                // quality 95 from that smaller, already degraded image.
                if (quality <= 0) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    Bitmap halfBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                            Math.max(1, bitmap.getHeight() / 2), true);
                    if (halfBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = halfBitmap;
                    }
                    quality = 95;
                }
            }
        } else if (isFile) {
            // File mode uses the same 0.8 step as video mode but never halves the bitmap; it only
            // keeps lowering the quality.
            while (byteArray != null && (byteArray.length <= 0
                    || (byteArray.length > 5242780))) {
                output.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                byteArray = output.toByteArray();
                quality = (int) (quality * 0.8f);
            }
        } else {
            // Default mode: a single encode at quality 85 with no size check.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            byteArray = output.toByteArray();
        }
        // needRecycle is applied after encoding. Closing a ByteArrayOutputStream has no effect, so
        // the returned bytes stay valid.
        try {
            if (needRecycle) {
                bitmap.recycle();
            }
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Runs System.gc at most once per 60 seconds across all callers, because the time of the last
     * run is kept in the engine's shared Config. A call 30 seconds after a run does nothing; one
     * 60 or more seconds after it runs the collection and stores the new time.
     */
    protected static void causeGC() {
        Config config = BTEngine.singleton().getConfig();
        long t = System.currentTimeMillis() - config.getCauseGcTime();
        if (t >= 60 * 1000) {
            System.gc();
            config.setCauseGcTime(System.currentTimeMillis());
        }
    }

    /**
     * Same as the full overload with no crop: a width and height of -1 fail the crop check.
     */
    public static String saveJPG(byte[] data, int rotateDegrees, Direction direction, Location location) {
        return saveJPG(data, rotateDegrees, direction, location, 0, 0, -1, -1);
    }

    /**
     * Turns camera JPEG bytes into a saved photo. The EXIF block is read from data and adjusted;
     * the pixels are decoded, optionally cropped, rotated by rotateDegrees, flipped for direction,
     * and written at quality 85 to a fresh capture path together with the adjusted EXIF. Returns
     * that path, or null for null data, a failed rotation or flip, a failed write, or
     * OutOfMemoryError.
     */
    public static String saveJPG(byte[] data, int rotateDegrees, Direction direction, Location location,
                                 int left, int top, int width, int height) {
        String pictureFilePath = null;
        if (data != null) {
            // Orientation is set to 1 because the pixels themselves are rotated below, and the
            // embedded compressed thumbnail is removed. GPS position and time are taken from
            // location when one is given. Any EXIF failure sets exif to null, and the photo is
            // then written without EXIF.
            com.dw.btime.media.camera.exif.ExifInterface exif = new com.dw.btime.media.camera.exif.ExifInterface();
            try {
                exif.readExif(data);
                exif.setTag(exif.buildTag(com.dw.btime.media.camera.exif.ExifInterface.TAG_ORIENTATION, (short) 1));
                exif.removeCompressedThumbnail();
                if (location != null) {
                    exif.addGpsTags(location.getLatitude(), location.getLongitude());
                    exif.addGpsDateTimeStampTag(location.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
                exif = null;
            }

            try {
                BitmapFactory.Options options = createNativeAllocOptions(false);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // The crop applies only with positive width and height and non-negative left and
                // top. The rectangle is in decoded-pixel coordinates, before rotation.
                if (width > 0 && height> 0 && left >= 0 && top >= 0) {
                    long start = System.currentTimeMillis();
                    BTLog.d("BTBitmapUtils", "saveJPG: ==============start crop==============");
                    bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
                    BTLog.d("BTBitmapUtils", "saveJPG: cost time " + (System.currentTimeMillis() - start) + " ms");
                    BTLog.d("BTBitmapUtils", "saveJPG: ==============end crop==============");
                }
                // Model names listed in technoWV26 get an extra 180 degrees added to the requested
                // rotation, wrapped by % 360: a request of 270 becomes (270 + 180) % 360 = 90.
                int technoDegree = 0;
                String[] technoWV26 = new String[] { "Nexus 5X" };
                String technoModel = Build.MODEL;
                for (int i=0; i<technoWV26.length; i++) {
                    if (technoModel.equals(technoWV26[i])) {
                        technoDegree = 180;
                        break;
                    }
                }
                if (technoDegree == 0) {
                    // rotateBitmap is told to recycle its input, so the decoded or cropped bitmap
                    // is not used after this.
                    bitmap = rotateBitmap(bitmap, rotateDegrees, true);
                } else {
                    bitmap = rotateBitmap(bitmap, (rotateDegrees + technoDegree) % 360, true);
                }
                // A null from rotateBitmap skips flipping and saving, so null is returned.
                if (bitmap != null) {
                    bitmap = flip(bitmap, direction);
                }

                if (bitmap != null) {
                    // The output name comes from CommonUI.getPhotoFileNameForCameraCapture.
                    // Missing parent folders are created, and saveBitmap deletes any file already
                    // at that path before writing.
                    File pictureFile = new File(CommonUI.getPhotoFileNameForCameraCapture());
                    if (!pictureFile.getParentFile().exists()) {
                        pictureFile.getParentFile().mkdirs();
                    }
                    pictureFilePath = pictureFile.getAbsolutePath();
                    if (saveBitmap(pictureFilePath, bitmap, Bitmap.CompressFormat.JPEG, 85, true, exif)) {
                        return pictureFilePath;
                    }
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError anywhere in decode, crop, rotation or save is swallowed, and
                // null is returned.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Pairs the written file path with the bitmap that was encoded into it; saveJPGForClass
     * returns it.
     */
    public static class BitmapSaveResult {
        public String path;
        public Bitmap bitmap;
    }

    /**
     * Runs the same capture pipeline as saveJPG, but on success also hands back the final bitmap,
     * which is not recycled here. Every failure returns null rather than a half-filled result.
     */
    public static BitmapSaveResult saveJPGForClass(byte[] data, int rotateDegrees, Direction direction, Location location,
                                                   int left, int top, int width, int height) {
        BitmapSaveResult retult = new BitmapSaveResult();
        if (data != null) {
            com.dw.btime.media.camera.exif.ExifInterface exif = new com.dw.btime.media.camera.exif.ExifInterface();
            try {
                exif.readExif(data);
                exif.setTag(exif.buildTag(com.dw.btime.media.camera.exif.ExifInterface.TAG_ORIENTATION, (short) 1));
                exif.removeCompressedThumbnail();
                if (location != null) {
                    exif.addGpsTags(location.getLatitude(), location.getLongitude());
                    exif.addGpsDateTimeStampTag(location.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
                exif = null;
            }

            try {
                BitmapFactory.Options options = createNativeAllocOptions(false);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (width > 0 && height> 0 && left >= 0 && top >= 0) {
                    long start = System.currentTimeMillis();
                    BTLog.d("BTBitmapUtils", "saveJPG: ==============start crop==============");
                    bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
                    BTLog.d("BTBitmapUtils", "saveJPG: cost time " + (System.currentTimeMillis() - start) + " ms");
                    BTLog.d("BTBitmapUtils", "saveJPG: ==============end crop==============");
                }
                int technoDegree = 0;
                String[] technoWV26 = new String[] { "Nexus 5X" };
                String technoModel = Build.MODEL;
                for (int i=0; i<technoWV26.length; i++) {
                    if (technoModel.equals(technoWV26[i])) {
                        technoDegree = 180;
                        break;
                    }
                }
                if (technoDegree == 0) {
                    bitmap = rotateBitmap(bitmap, rotateDegrees, true);
                } else {
                    bitmap = rotateBitmap(bitmap, (rotateDegrees + technoDegree) % 360, true);
                }
                if (bitmap != null) {
                    bitmap = flip(bitmap, direction);
                }
                String pictureFilePath = null;
                if (bitmap != null) {
                    File pictureFile = new File(CommonUI.getPhotoFileNameForCameraCapture());
                    if (!pictureFile.getParentFile().exists()) {
                        pictureFile.getParentFile().mkdirs();
                    }
                    pictureFilePath = pictureFile.getAbsolutePath();
                    if (saveBitmap(pictureFilePath, bitmap, Bitmap.CompressFormat.JPEG, 85, true, exif)) {
                        retult.path = pictureFilePath;
                        retult.bitmap = bitmap;
                        return retult;
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Encodes bitmap into pictureFilePath. With exif given, the encoder writes through
     * exif.getExifWriterStream so the tags go into the file; without it the file is written
     * directly. isDelete removes an existing file first. Returns compress's result, or false for
     * an empty path, a null stream or any exception.
     */
    public static boolean saveBitmap(String pictureFilePath, Bitmap bitmap,
                                     Bitmap.CompressFormat compressFormat, int quality, boolean isDelete,
                                     com.dw.btime.media.camera.exif.ExifInterface exif) {
        boolean result = false;
        if (!TextUtils.isEmpty(pictureFilePath)) {
            if (isDelete) {
                File pictureFile = new File(pictureFilePath);
                if (pictureFile.exists()) {
                    boolean res = pictureFile.delete();
                    Log.d("BTBitmapUtils", "saveBitmap : existed file is deleted res = " + res);
                }
            }
            OutputStream fos = null;
            try {
                if(exif != null) {
                    fos = exif.getExifWriterStream(pictureFilePath);
                }
                else {
                    fos = new FileOutputStream(pictureFilePath);
                }
                if (fos != null) {
                    result = bitmap.compress(compressFormat, quality, fos);
                    fos.flush();
                    fos.close();
                    // The stream is nulled after a normal close, so the finally block closes it
                    // only when an exception cut the write short.
                    fos = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the long side over the short side, or 0 when imageSize is null or no side exceeds
     * 1000. Example: 1200x400 gives 3.0, while 900x100 gives 0 even though its ratio is 9. A zero
     * side gives Infinity, since float division by zero does not throw.
     */
    public static float getRadio(int[] imageSize) {
        float radio = 0f;

        if (imageSize == null) {
            return radio;
        }
        if (!isLongSide(imageSize)) {
            return radio;
        }
        try {
            float max = Math.max(imageSize[0], imageSize[1]);
            float min = Math.min(imageSize[0], imageSize[1]);
            radio = max / min;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return radio;
    }

    /**
     * 是否有边长超过1000
     */
    public static boolean isLongSide(int[] imageSize) {
        if (imageSize == null) {
            return false;
        }


        // Only the first two entries are read, as width and height in either order.
        int max = Math.max(imageSize[0], imageSize[1]);
        if (max > (1000)) {
            return true;
        }

        return false;
    }

    /**
     * 是否长图
     */
    public static boolean isLongImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Long means getRadio above LONG_IMAGE_RADIUS, so the image also needs a side over 1000
        // pixels: 1200x400 qualifies, 800x100 does not.
        int[] imageSize = getImageSize(path, false);

        if (getRadio(imageSize) > LONG_IMAGE_RADIUS) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A non-empty existing file is judged by its contents through fundamental.getimagefomat, and
     * any exception there means not a GIF. A missing or empty file is judged by the text after the
     * last dot, compared with ".gif" ignoring case. Example: a missing photo.GIF counts as a GIF;
     * a path with no dot does not.
     */
    public static boolean isGIF(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean isGif = false;
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            try {
                isGif = (fundamental.getimagefomat(path) == fundamental.T_GIF);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String lastExName = null;
            int exIndex = path.lastIndexOf(".");
            if (exIndex != -1) {
                lastExName = path.substring(exIndex);
            }
            isGif = ".gif".equalsIgnoreCase(lastExName);
        }

        return isGif;
    }

    /**
     * Grabs a frame from the video at path and shrinks it so the longer side is at most 512,
     * keeping the aspect ratio: 1920x1080 becomes 512x288. The pixel argument is passed to
     * getFrameAtTime as the frame time in microseconds. Returns null for an empty path or when no
     * frame is obtained.
     */
    public static Bitmap getVideoThumbnail(String path, int pixel) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(pixel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max > 512) {
            float scale = 512f / max;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    /**
     * Like getVideoThumbnail, but accepts a local path or a URL, takes the sync frame at or before
     * time (in microseconds), and applies the same 512-pixel cap. Any RuntimeException while
     * opening or grabbing yields null.
     */
    public static Bitmap createVideoThumbnailInPreviousFrame(String urlStr, long time) {
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // The scheme check ignores case and surrounding spaces. http, https and widevine
            // sources go through the overload that takes request headers, here an empty map.
            if (urlStr.trim().toLowerCase().startsWith("http://")
                    || urlStr.trim().toLowerCase().startsWith("https://")
                    || urlStr.trim().toLowerCase().startsWith("widevine://")) {
                retriever.setDataSource(urlStr, new HashMap());
            } else {
                retriever.setDataSource(urlStr);
            }

            bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max > 512) {
            float scale = 512f / max;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    /**
     * 根据人脸位置计算裁剪区域
     */
    @Nullable
    public static RectF checkFaces(String path, int width, int height, int scaleWidth, int scaleHeight) {
        // Computes a crop rectangle, in 0..1 image fractions, centred on the faces recorded in the
        // file's data, or null when there are none. The crop is width/(scaleWidth*scale) of the
        // image across and height/(scaleHeight*scale) down. Example: width and height 300,
        // scaleWidth 1200, scaleHeight 600 give scale = 300/600 = 0.5, so the crop is 0.5 wide and
        // 1.0 tall.
        FileData fileData = FileDataUtils.createFileData(path);
        if (fileData == null || fileData.getExtInfo() == null || fileData.getExtInfo().getDetectInfo() == null
                || fileData.getExtInfo().getDetectInfo().getFaces() == null
                || fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos() == null
                || fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos().isEmpty()) {
            return null;
        }
        List<FaceInfo> list = fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos();

        // When scaleWidth exceeds scaleHeight, this scale makes the crop span the full height
        // (fraction 1), so only its horizontal position is chosen. Otherwise it spans the full
        // width and only the vertical position matters.
        float scale;
        if (scaleWidth > scaleHeight) {
            scale = (height / (scaleHeight * 1.0f));
        } else {
            scale = (width / (scaleWidth * 1.0f));
        }

        float[] center = new float[2];
        if (list.size() == 1) {
            center = getFaceCenter(list.get(0));
        } else if (list.size() >= 2) {
            // fx and fy are the crop's width and height as fractions. Several faces are centred
            // together when their span along the free axis fits in the crop; otherwise the largest
            // face is used.
            float fx = width / (scaleWidth * scale);
            float fy = height / (scaleHeight * scale);
            if (scaleWidth > scaleHeight) {
                center = findFaceCenter(1, list, fx);
            } else {
                center = findFaceCenter(2, list, fy);
            }
        }

        // center is null only when the single face entry is null or findFaceCenter found no usable
        // centre.
        if (center != null) {
            RectF rowRetRect = new RectF();
            // Each axis is placed by centring on the face point, clamping the start at 0, then
            // pulling the window back when its end passes 1. Example with crop width 0.5 and face
            // x 0.8: left 0.55 and right 1.05, so both shift by 0.05 to give 0.5..1.0.
            rowRetRect.left = (center[0] - width / 2f / (scaleWidth * scale));
            if (rowRetRect.left < 0f) {
                rowRetRect.left = 0f;
            }

            rowRetRect.right = rowRetRect.left + (width / (scaleWidth * scale));

            if (rowRetRect.right > 1f) {
                float diff = rowRetRect.right - 1f;
                rowRetRect.right = 1f;
                rowRetRect.left = rowRetRect.left - diff;
                if (rowRetRect.left < 0f) {
                    rowRetRect.left = 0f;
                }
            }

            // The vertical window follows the same rule; with a crop height of 1 it ends up as
            // 0..1.
            rowRetRect.top = (center[1] - height / 2f / (scale * scaleHeight));
            if (rowRetRect.top < 0f) {
                rowRetRect.top = 0f;
            }

            rowRetRect.bottom = rowRetRect.top + (height / (scale * scaleHeight));

            if (rowRetRect.bottom > 1f) {
                float diff = rowRetRect.bottom - 1f;
                rowRetRect.bottom = 1f;
                rowRetRect.top = rowRetRect.top - diff;
                if (rowRetRect.top < 0f) {
                    rowRetRect.top = 0f;
                }
            }
            return rowRetRect;
        } else {
            return null;
        }
    }

    /**
     * Midpoint of the face box. The boxed coordinates are unboxed here, so all four sides must be
     * set.
     */
    private static float[] getFaceCenter(FaceInfo faceInfo) {
        if (faceInfo == null) {
            return null;
        }
        float[] array = new float[2];
        float cx = (float) ((faceInfo.getLeft() + faceInfo.getRight()) / 2.0);
        float cy = (float) ((faceInfo.getTop() + faceInfo.getBottom()) / 2.0);
        array[0] = cx;
        array[1] = cy;
        return array;
    }

    /**
     * Builds the union box of every face that has all four sides set and tracks the face with the
     * largest area. Mode 1 checks the union's width against maxSize and mode 2 its height. Within
     * the limit it returns the union's centre; otherwise it returns the largest face's centre. Any
     * other mode returns null. If no face has all four sides, the untouched starting bounds give a
     * centre of (0.5, 0.5).
     */
    private static float[] findFaceCenter(int l, List<FaceInfo> list, float maxSize) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // The bounds start at the opposite ends of the 0..1 range, so the first valid face inside
        // that range sets them.
        float leftMin = 1.0f;
        float rightMax = 0f;
        float topMin = 1.0f;
        float bottomMax = 0f;

        FaceInfo maxFaceInfo = null;
        double maxPixel = 0;

        for (int i = 0; i < list.size(); i++) {
            FaceInfo info = list.get(i);
            if (info.getLeft() == null
                    || info.getTop() == null
                    || info.getRight() == null
                    || info.getBottom() == null) {
                continue;
            }
            if (info.getLeft() < leftMin) {
                leftMin = info.getLeft().floatValue();
            }

            if (info.getRight() > rightMax) {
                rightMax = info.getRight().floatValue();
            }

            if (info.getTop() < topMin) {
                topMin = info.getTop().floatValue();
            }

            if (info.getBottom() > bottomMax) {
                bottomMax = info.getBottom().floatValue();
            }

            // A face with zero or negative area never becomes the largest, and on equal areas the
            // earlier face is kept.
            double pixel = (info.getRight() - info.getLeft()) * (info.getBottom() - info.getTop());
            if (pixel > maxPixel) {
                maxPixel = pixel;
                maxFaceInfo = info;
            }
        }
        switch (l) {
            case 1: {
                float sx = rightMax - leftMin;
                if (sx > maxSize) {
                    if (maxFaceInfo != null) {
                        return getFaceCenter(maxFaceInfo);
                    }
                    return null;
                }
                float[] co = new float[2];
                co[0] = (leftMin + rightMax) / 2f;
                co[1] = (topMin + bottomMax) / 2f;
                return co;
            }
            case 2: {
                float sy = bottomMax - topMin;
                if (sy > maxSize) {
                    if (maxFaceInfo != null) {
                        return getFaceCenter(maxFaceInfo);
                    }
                    return null;
                }
                float[] co = new float[2];
                co[0] = (leftMin + rightMax) / 2f;
                co[1] = (topMin + bottomMax) / 2f;
                return co;
            }
            default:
                return null;
        }
    }

    /**
     * Draws view into a new canvasLength x canvasHeight bitmap at the canvas origin, whatever the
     * view's own size. A non-positive size makes createBitmap throw, which is caught here, so null
     * is returned.
     */
    public static Bitmap loadBitmapFromView(View view, int canvasLength, int canvasHeight) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(canvasLength, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /** The EXIF capture time of a photo in ms, or defaultTime when it has none. */
    public static long getExifDateTime(String path, int defaultTime) {
        try {
            String date = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
            if (!TextUtils.isEmpty(date)) {
                // EXIF stores the capture time as text with colons in the date part. It is parsed
                // in the device's default time zone; an unparsable value or an unreadable file
                // yields defaultTime.
                java.util.Date d = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date);
                if (d != null) {
                    return d.getTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultTime;
    }

    /** Puts the photo's EXIF latitude and longitude into latLong; false when it has none. */
    public static boolean getLatLong(String path, float[] latLong) {
        try {
            // latLong needs at least two slots and receives latitude then longitude; an unreadable
            // file also returns false.
            return new ExifInterface(path).getLatLong(latLong);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the file decodes as an image. */
    public static boolean isValidImage(String path) {
        int[] size = getImageSize(path, false);
        return size[0] > 0 && size[1] > 0;
    }
}
