/*
 * Composes a vertical strip image from the picture items of an activity and saves it as a JPEG,
 * and also builds video thumbnails overlaid with a play icon. The activity overloads keep only
 * items whose type is 0, wrap each one as a PuzzleCell and pass the list to the list-based
 * puzzleRow. That method first runs prepareCell on every cell to fit its size to the row width and
 * find a readable file path, and it adds up the heights with padding. It then draws each cell's
 * bitmap from loadCellBitmap, centred on a white canvas. The drawing pass reads the cell fields
 * that prepareCell filled, so the size pass must run first.
 */
package com.dw.btime.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PuzzleUtils {
    /**
     * Builds the strip for a dto activity and writes it to photoPath. The bitmap is returned even
     * when writing fails, because I/O errors are only printed. A null activity or an empty item
     * list yields null.
     */
    @SuppressLint("NewApi")
    public static Bitmap puzzleRow(Activity activity, int width, int padding, String photoPath, boolean force)
            throws OutOfMemoryException {
        if (activity == null)
            return null;
        Bitmap bitmap = null;
        List<ActivityItem> items = activity.getItemList();
        if (items != null && items.size() > 0) {
            List<PuzzleCell> cells = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null)
                    continue;
                // A null type counts as 0, so untyped items are treated as pictures.
                int itemType = item.getType() != null ? item.getType() : 0;
                //only support picture
                if (itemType != 0)
                    continue;
                PuzzleCell cell = new PuzzleCell();
                cell.local = ActivityMgr.isLocal(item);
                cell.gsonData = item.getData();
                cells.add(cell);
            }
            // Cells whose data has no usable size or file are dropped later by isCellValid, so a
            // list made only of such cells makes this return null.
            bitmap = puzzleRow(cells, width, padding, force);
            if (bitmap != null) {
                FileOutputStream fos = null;
                ByteArrayOutputStream baos = null;
                try {
                    int byteCount = bitmap.getByteCount();
                    fos = new FileOutputStream(photoPath);
                    // Above this raw pixel byte count, the image goes through the in-memory
                    // quality loop instead of a direct write at quality 100.
                    if(byteCount > 10485660) {
                        baos = new ByteArrayOutputStream();
                        int quality = 85;
                        // The fresh stream is empty, so data starts with length 0 and the loop
                        // below always compresses at least once.
                        byte[] data = baos.toByteArray();
                        while (data != null && (data.length <= 0 || data.length > 10485660)) {
                            baos.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                            data = baos.toByteArray();
                            // Each retry lowers quality by 20% with truncation, e.g. 85, 68, 54,
                            // 43, until the encoded bytes are no more than 10485660.
                            quality = (int) (quality * 0.8f);
                        }
                        if(data != null) {
                            fos.write(data);
                            fos.flush();
                        }
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return bitmap;
        }
        return null;
    }
    /**
     * Follows the same flow as the dto overload, for litclass activities; only the item type and
     * the LitClassMgr locality check differ.
     */
    public static Bitmap puzzleRow(com.bravero.webser.litclass.api.Activity activity, int width, int padding, String photoPath, boolean force)
            throws OutOfMemoryException {
        if (activity == null)
            return null;
        Bitmap bitmap = null;
        List<com.dw.btime.dto.litclass.ActivityItem> items = activity.getItemList();
        if (items != null && items.size() > 0) {
            List<PuzzleCell> cells = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item == null)
                    continue;
                int itemType = item.getType() != null ? item.getType() : 0;
                //only support picture
                if (itemType != 0)
                    continue;
                PuzzleCell cell = new PuzzleCell();
                cell.local = LitClassMgr.isLocal(item);
                cell.gsonData = item.getData();
                cells.add(cell);
            }
            bitmap = puzzleRow(cells, width, padding, force);
            if (bitmap != null) {
                FileOutputStream fos = null;
                ByteArrayOutputStream baos = null;
                try {
                    int byteCount = bitmap.getByteCount();
                    fos = new FileOutputStream(photoPath);
                    if(byteCount > 10485660) {
                        baos = new ByteArrayOutputStream();
                        int quality = 85;
                        byte[] data = baos.toByteArray();
                        while (data != null && (data.length <= 0 || data.length > 10485660)) {
                            baos.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                            data = baos.toByteArray();
                            quality = (int) (quality * 0.8f);
                        }
                        if(data != null) {
                            fos.write(data);
                            fos.flush();
                        }
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Stacks the cells top to bottom at a row width of width pixels and returns the composite, or
     * null when the input is unusable or no measurable cell remains.
     */
    public static Bitmap puzzleRow(List<PuzzleCell> cells, int width, int padding, boolean force)
            throws OutOfMemoryException {
        // Rows narrower than 80 pixels and negative padding are rejected outright.
        if (cells == null || cells.size() <= 0 || width < 80 || padding < 0)
            return null;
        //计算高
        int height = 0;
        boolean first = true;
        for (int i = 0; i < cells.size(); i++) {
            PuzzleCell cell = cells.get(i);
            if (cell == null)
                continue;
            // prepareCell resets and refills the cell's size and path; the drawing loop below
            // reads these fields without preparing the cell again.
            prepareCell(cell, width);
            if (!isCellValid(cell))
                continue;
            // Padding goes only between valid cells: heights 400 and 300 with padding 10 give 710.
            if (!first)
                height += padding;
            height += cell.height;
            first = false;
        }
        if (height <= 0)
            return null;

        int fullWidth = width;
        int fullHeight = height;
        // keep the bitmap below 4,000,000 pixels
        if (force) {
            // Each pass multiplies both sides by 0.95 with truncation, so the aspect ratio is only
            // roughly kept; e.g. 3000x2000 becomes 2850x1900 after one pass.
            while (width * height >= 4000000) {
                height *= 0.95;
                width *= 0.95;
            }
        }
        // Cell coordinates are laid out in unscaled units and multiplied by this factor when
        // drawn, so the layout fits the possibly shrunk canvas.
        float scale = Math.min((float) width / fullWidth, (float) height / fullHeight);

        //创建Bitmap
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        if (bitmap == null)
            return null;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(bitmap);
        Rect src = new Rect();
        Rect dst = new Rect();
        canvas.drawColor(Color.WHITE);

        first = true;
        int dy = 0;
        for (int i = 0; i < cells.size(); i++) {
            PuzzleCell cell = cells.get(i);
            // Skipped cells add neither height nor padding, which matches the size pass above.
            if (cell == null || !isCellValid(cell))
                continue;
            if (!first)
                dy += padding;
            // A cell whose bitmap fails to load still advances dy, leaving a white band of its
            // height.
            Bitmap cellBitmap = loadCellBitmap(cell);
            if (cellBitmap != null) {
                //绘制图片
                src.top = 0;
                src.bottom = cellBitmap.getHeight();
                src.left = 0;
                src.right = cellBitmap.getWidth();
                dst.top = (int) (dy * scale);
                dst.bottom = (int) ((dy + cell.height) * scale);
                int cellWidth = (int) (cell.width * scale);
                // Cells narrower than the canvas are centred horizontally; a cell of scaled width
                // 500 on a 600-wide canvas starts at x 50.
                if (cellWidth < width)
                    dst.left = (width - cellWidth) / 2;
                else
                    dst.left = 0;
                dst.right = dst.left + cellWidth;
                canvas.drawBitmap(cellBitmap, src, dst, paint);
            }

            dy += cell.height;
            first = false;
        }

        return bitmap;
    }

    /**
     * Loads the video frame fitted to width x height and draws the play icon scaled to half that
     * size at a quarter offset, which centres it. Returns null for an empty url, a non-positive
     * size, a failed load or a caught OutOfMemoryException.
     */
    public static Bitmap puzzleVideoThumb(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url))
            return null;
        if (width <= 0 || height <= 0)
            return null;
        try {
            Bitmap thumb = BTBitmapUtils.loadFitOutBitmap(url, width, height, true);
            if (thumb == null)
                return null;
            Bitmap playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_play_nor);
            if (playIcon == null)
                return null;
            Bitmap scaledPlayIcon = null;
            // If scaling overflows the stack, scaledPlayIcon stays null and the method returns
            // null.
            try {
                // scale the play icon to half of the thumb size
                scaledPlayIcon = Bitmap.createScaledBitmap(playIcon, width / 2, height / 2, true);
            } catch (StackOverflowError e) {

            }

            Bitmap bitmap = null;
            if (scaledPlayIcon != null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                Canvas canvas = new Canvas(bitmap);
                // The thumb is drawn at its own size from the top-left corner.
                canvas.drawBitmap(thumb, 0, 0, paint);
                canvas.drawBitmap(scaledPlayIcon, width / 4, height / 4, paint);
            }
            return bitmap;
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the loaded image's own size for the canvas and centres the play icon at its native
     * size.
     */
    public static Bitmap puzzleVideoThumb(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return null;
        try {
            Bitmap thumb = BTBitmapUtils.loadBitmap(url);
            if (thumb == null)
                return null;
            int width = thumb.getWidth();
            int height = thumb.getHeight();
            Bitmap playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_play_nor);
            if (playIcon == null)
                return null;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(thumb, 0, 0, paint);
            // Integer division centres the icon; a 400x300 thumb with a 100x100 icon places it at
            // 150,100.
            canvas.drawBitmap(playIcon, (width - playIcon.getWidth()) / 2, (height - playIcon.getHeight()) / 2, paint);
            return bitmap;
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the cell's file, scaled down toward the cell size and rotated upright per its EXIF
     * orientation. Returns null if the file bounds cannot be read or decoding fails.
     */
    private static Bitmap loadCellBitmap(PuzzleCell cell) throws OutOfMemoryException {
        String filePath = cell.filePath;
        int width = cell.width;
        int height = cell.height;
        BitmapFactory.Options options = BTBitmapUtils.createNativeAllocOptions(true);
        // This first decode reads only the image dimensions, which are used to pick a sample size
        // before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outHeight <= 0 || options.outWidth <= 0)
            return null;
        //获取图片旋转角度
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int angle = 0;
        // For 90 and 270 degree rotations, width and height are swapped so the ratios below
        // compare the upright image with the cell; without EXIF data, angle stays 0.
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    outHeight = options.outWidth;
                    outWidth = options.outHeight;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    outHeight = options.outWidth;
                    outWidth = options.outHeight;
                    break;
            }
        }

        // The larger of the two floored ratios becomes the sample size, with a minimum of 1: a
        // 3000x4000 upright image going into a 600x400 cell gives w 5 and h 10, so the size is 10.
        int h = (int)Math.floor(((double)outHeight) / ((double)height));
        int w = (int)Math.floor(((double)outWidth) / ((double)width));
        options.inSampleSize = h;
        if (options.inSampleSize < w)
            options.inSampleSize = w;
        if (options.inSampleSize < 1)
            options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BTBitmapUtils.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        if (bitmap == null)
            return null;
        // The decoded bitmap keeps its stored orientation, so it is rotated by the EXIF angle only
        // when a rotation was found.
        return angle > 0 ? BTBitmapUtils.rotate(bitmap, angle) : bitmap;
    }

    /**
     * A cell takes part in the strip only when prepareCell found a path and a positive size.
     */
    private static boolean isCellValid(PuzzleCell cell) {
        return cell.filePath != null && cell.width > 0 && cell.height > 0;
    }

    /**
     * Caps the width at limitWidth and keeps the aspect ratio: with limit 600, 1200x800 becomes
     * 600x400, while 500x300 is kept as is. A width equal to the limit takes the scaling branch
     * with ratio 1.
     */
    private static int[] fitSize(int limitWidth, int width, int height) {
        int[] res = new int[2];
        if (width < limitWidth) {
            res[0] = width;
            res[1] = height;
        } else {
            res[0] = limitWidth;
            res[1] = Math.round(((float)res[0] / width) * height);
        }
        return res;
    }

    /**
     * Fills the cell's width, height and filePath from its JSON data, using the local or the
     * remote file data type according to cell.local.
     */
    private static void prepareCell(PuzzleCell cell, int limitWidth) {
        // Clearing these first leaves the cell invalid whenever parsing fails or the parsed type
        // does not match.
        cell.width = 0;
        cell.height = 0;
        cell.filePath = null;
        Object fileObj;
        if (cell.local) {
            fileObj = FileDataUtils.createLocalFileData(cell.gsonData);
        } else {
            fileObj = FileDataUtils.createFileData(cell.gsonData);
        }
        if (fileObj == null)
            return;
        if (cell.local) {
            if (fileObj instanceof LocalFileData) {
                LocalFileData fileData = (LocalFileData)fileObj;
                int height0 = fileData.getHeight() != null ? fileData.getHeight() : 0;
                int width0 = fileData.getWidth() != null ? fileData.getWidth() : 0;
                int[] fitSize = fitSize(limitWidth, width0, height0);
                cell.width = fitSize[0];
                cell.height = fitSize[1];
                cell.filePath = fileData.getExistFilePath();
            }
        } else {
            if (fileObj instanceof FileData) {
                FileData fileData = (FileData)fileObj;
                int height0 = fileData.getHeight() != null ? fileData.getHeight() : 0;
                int width0 = fileData.getWidth() != null ? fileData.getWidth() : 0;
                int[] fitSize = fitSize(limitWidth, width0, height0);
                cell.width = fitSize[0];
                cell.height = fitSize[1];
                // The fitted size is passed here. Index 4 is used when non-null; otherwise index 1
                // is used only if that file exists; otherwise filePath stays null.
                String urls[] = ImageUrlUtil.getFitinImageUrl(fileData, cell.width, cell.height, false);
                if (urls != null) {
                    if (urls[4] != null) {
                        cell.filePath = urls[4];
                    } else if (BTFileUtils.isFileExist(urls[1])){
                        cell.filePath = urls[1];
                    }
                }
            }
        }
    }

    /**
     * The caller sets local and gsonData; filePath, width and height are package-private outputs
     * that prepareCell fills.
     */
    public static class PuzzleCell {
        public boolean local;
        public String gsonData;
        String filePath;
        int width;
        int height;
    }
}
