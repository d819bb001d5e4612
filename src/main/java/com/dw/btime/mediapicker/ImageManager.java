/*
 * Builds IImageList instances over the external media store for the picker. Callers fill an
 * ImageListParam through getImageListParam, getEmptyImageListParam or the uri overload.
 * makeImageList wraps it in a MediaList, which turns the param into one selection over the Files
 * table, runs it on first use and keeps the rows in memory as Image or VideoObject items. The
 * face-detection entry points build one such list per MediaDateItem and load it at once, and
 * ConcatList chains item lists so indexes run across them in order. A MediaList keeps its rows
 * until close drops them, and the next access queries again.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fd.FdNewBaby;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Builds the picker's media lists from the media store.
 */
public class ImageManager {
    /**
     * The inclusion values are compared exactly in MediaList.where: 1 and 4 each pick one media
     * type, and any other value, INCLUDE_ALL included, selects both.
     */
    public static final int INCLUDE_IMAGES = 1;
    public static final int INCLUDE_VIDEOS = 4;
    /** Photos and videos. */
    public static final int INCLUDE_ALL = 8;
    /**
     * Any sort value except SORT_ASCENDING sorts newest first.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;
    /** Id of the camera cell that leads a list asked with the camera image. */
    public static final long CAMERA_IMAGE_ID = -1000L;

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /**
     * Each column's position here is what fromCursor and load read by index: 0 _id, 1 _data, 2
     * datetaken, 3 title, 4 mime_type, 5 date_modified, 6 orientation, 7 _size, 8 duration, 9
     * media_type. Reordering the array breaks those reads.
     */
    private static final String[] PROJECTION = {
            "_id", "_data", "datetaken", "title", "mime_type", "date_modified",
            "orientation", "_size", "duration", "media_type", "bucket_id", "bucket_display_name"};

    /**
     * MediaList.load checks only for NONE, which gives an empty list; every other value queries
     * the same external Files table.
     */
    public enum DataLocation {NONE, INTERNAL, EXTERNAL, ALL}

    /**
     * Plain holder read by MediaList. The rows built from it are kept until close, so a field
     * changed after loading shows only after the list is closed and read again.
     */
    public static class ImageListParam {
        public DataLocation mLocation;
        public int mInclusion;
        public int mSort;
        public String mBucketId;
        /**
         * A positive id adds a datetaken window taken from that moment list; 0 or less adds no
         * date limit.
         */
        public long mMomentId;
        /**
         * -1 by default. An index outside the moment list takes everything from the oldest moment
         * on, and only indexes of 0 or less allow the camera cell.
         */
        public int mMomentIndex = -1;
        public boolean mNeedCameraImage;
        /**
         * When true, the list never queries and stays empty, whatever else is set.
         */
        public boolean mIsEmptyImageList;
        /** Media store ids to list (face-detected files); null lists by the other fields. */
        public List<Long> mIds;
        /** Paths to list; null lists by the other fields. */
        public List<String> mPaths;
        /** The one photo to list (a file or a media store entry); null lists by the other fields. */
        public Uri mUri;
    }

    /**
     * mIds, mPaths and mUri stay null and the empty flag stays false, so the list selects by type,
     * bucket and moment only.
     */
    public static ImageListParam getImageListParam(DataLocation location, int inclusion, int sort, String bucketId,
                                                   long momentId, int momentIndex, boolean needCameraImage) {
        ImageListParam param = new ImageListParam();
        param.mLocation = location;
        param.mInclusion = inclusion;
        param.mSort = sort;
        param.mBucketId = bucketId;
        param.mMomentId = momentId;
        param.mMomentIndex = momentIndex;
        param.mNeedCameraImage = needCameraImage;
        return param;
    }

    /**
     * The flag alone makes load and getBucketIds return empty results; the other fields keep their
     * defaults.
     */
    public static ImageListParam getEmptyImageListParam() {
        ImageListParam param = new ImageListParam();
        param.mIsEmptyImageList = true;
        return param;
    }

    public static IImageList makeEmptyImageList() {
        // A null resolver works here because the empty flag is checked before any query would use
        // it.
        return makeImageList(null, getEmptyImageListParam());
    }

    public static IImageList makeImageList(ContentResolver cr, ImageListParam param) {
        // No query runs yet; rows load on the first count or access.
        return new MediaList(cr, param);
    }

    /** A list of the one photo at uri. */
    public static IImageList makeImageList(ContentResolver cr, Uri uri, int inclusion, long momentId, int momentIndex) {
        // load reads only mUri once it is set, so the sort, bucket and moment fields do not change
        // the single row it builds.
        ImageListParam param = getImageListParam(DataLocation.ALL, inclusion, SORT_DESCENDING, null, momentId, momentIndex, false);
        param.mUri = uri;
        return makeImageList(cr, param);
    }

    public static boolean isVideo(IImage image) {
        // Decided by the concrete class, so a camera cell built for a video list counts as video
        // too.
        return image instanceof VideoObject;
    }

    /** The face-detected photos of the old baby, one item a day. */
    public static List<MediaDateItem> makeFdImageList(ContentResolver cr) {
        // A null result gives an empty list, not null.
        List<MediaDateItem> items = FDMgr.instance().getOldBabyFdTimes();
        if (items == null) {
            return new ArrayList<>();
        }
        for (MediaDateItem item : items) {
            // Each day gets its own list, restricted to that day's ids and loaded right away.
            ImageListParam param = getImageListParam(DataLocation.EXTERNAL, INCLUDE_ALL, SORT_DESCENDING, null, 0, -1, false);
            // A day without ids gets an empty id list, whose IN (NULL) clause matches no row. A
            // null mIds would instead list every photo and video.
            param.mIds = item.fdPathIdList != null ? item.fdPathIdList : new ArrayList<Long>();
            item.allImageList = makeImageList(cr, param);
            // This runs one query per day, synchronously on the calling thread.
            item.allImageList.openCursor();
        }
        return items;
    }

    /** One item holding the files found for the new baby (all media when none are known). */
    public static MediaDateItem makeMediaItem(ContentResolver cr) {
        // Time and count are 0: the item serves only as a holder for the list.
        MediaDateItem item = new MediaDateItem(0, 0, null);
        ImageListParam param = getImageListParam(DataLocation.EXTERNAL, INCLUDE_ALL, SORT_DESCENDING, null, 0, -1, false);
        List<String> files = FdNewBaby.getAllFileList();
        // A null or empty file list leaves mPaths null, so the list falls back to every photo and
        // video on the external volume.
        if (files != null && !files.isEmpty()) {
            param.mPaths = files;
        }
        item.allImageList = makeImageList(cr, param);
        item.allImageList.openCursor();
        return item;
    }

    /** The lists of the items laid end to end. */
    public static IImageList convertMediaDateItemListToIImageList(List<MediaDateItem> items) {
        // Items without a list are skipped. The ConcatList keeps the item lists themselves, so
        // closing it closes them too.
        List<IImageList> lists = new ArrayList<>();
        if (items != null) {
            for (MediaDateItem item : items) {
                if (item != null && item.getImageList() != null) {
                    lists.add(item.getImageList());
                }
            }
        }
        return new ConcatList(lists);
    }

    public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Asks the scanner uri which volume is being scanned. The result is true only when
            // exactly one row comes back and it names the external volume.
            cursor = cr.query(MediaStore.getMediaScannerUri(), new String[]{MediaStore.MEDIA_SCANNER_VOLUME},
                    null, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
        } catch (Exception e) {
            // no media provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Makes sure the camera folder exists so that the first photos have somewhere to go. */
    public static void ensureOSXCompatibleFolder() {
        // DCIM/100ANDRO under external storage is created with any missing parents; an existing
        // folder is left as it is.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDRO");
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * A media store query read into memory when first used.
     */
    static class MediaList implements IImageList {
        private final ContentResolver cr;
        private final ImageListParam param;
        /**
         * Null until load runs, and null again after close; load and close both hold the object's
         * lock while touching it.
         */
        private ArrayList<IImage> images;
        /**
         * Set by setLimit and read only by getCount.
         */
        private boolean limit;

        MediaList(ContentResolver cr, ImageListParam param) {
            this.cr = cr;
            this.param = param;
        }

        /**
         * Builds the selection and appends its bind values to args in the same order as the ?
         * marks, so the caller must pass a fresh list. Example: INCLUDE_IMAGES, bucket "b" and ids
         * [3, 7] give media_type = MEDIA_TYPE_IMAGE AND bucket_id = ? AND _id IN (?, ?) with args
         * [b, 3, 7].
         */
        private String where(List<String> args) {
            StringBuilder sb = new StringBuilder();
            int inclusion = param.mInclusion;
            if (inclusion == INCLUDE_IMAGES) {
                sb.append("media_type = ").append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            } else if (inclusion == INCLUDE_VIDEOS) {
                sb.append("media_type = ").append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            } else {
                sb.append("media_type IN (").append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).append(", ")
                        .append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).append(")");
            }
            if (!TextUtils.isEmpty(param.mBucketId)) {
                sb.append(" AND bucket_id = ?");
                args.add(param.mBucketId);
            }
            if (param.mIds != null) {
                sb.append(" AND _id IN (").append(placeholders(param.mIds.size())).append(")");
                for (Long id : param.mIds) {
                    args.add(String.valueOf(id));
                }
            }
            // param.mPaths is matched while the rows are read: the list may hold more paths than a query can bind
            if (param.mMomentId > 0) {
                // Moment times come from the baby manager for this moment id; a null or empty
                // result adds no date limit.
                ArrayList<MediaDateItem> moments = BTEngine.singleton().getBabyMgr().getBabyMoment(param.mMomentId);
                if (moments != null && !moments.isEmpty()) {
                    // the moments run newest first: item i lasts until item i - 1 starts
                    int index = param.mMomentIndex;
                    // With moments at times [300, 200, 100] and index 1, the window is 200 <=
                    // datetaken < 300. Index 0 has no upper end, and an index of -1 or 3 gives
                    // datetaken >= 100, the oldest start.
                    if (index >= 0 && index < moments.size()) {
                        sb.append(" AND datetaken >= ?");
                        args.add(String.valueOf(moments.get(index).time));
                        if (index > 0) {
                            sb.append(" AND datetaken < ?");
                            args.add(String.valueOf(moments.get(index - 1).time));
                        }
                    } else {
                        sb.append(" AND datetaken >= ?");
                        args.add(String.valueOf(moments.get(moments.size() - 1).time));
                    }
                }
            }
            return sb.toString();
        }

        /**
         * n = 3 gives "?, ?, ?". n = 0 gives NULL, so the clause reads IN (NULL) and matches no
         * row instead of being a syntax error.
         */
        private static String placeholders(int n) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                sb.append(i == 0 ? "?" : ", ?");
            }
            return sb.length() == 0 ? "NULL" : sb.toString();
        }

        private String sortOrder() {
            String dir = param.mSort == SORT_ASCENDING ? " ASC" : " DESC";
            // _id breaks ties between equal dates, so rows with the same date keep one order
            // across queries.
            return "datetaken" + dir + ", _id" + dir;
        }

        /**
         * Synchronized so that concurrent first calls run the query once. Later calls return the
         * cached list until close clears it, and every accessor below goes through here.
         */
        private synchronized ArrayList<IImage> load() {
            if (images != null) {
                return images;
            }
            images = new ArrayList<>();
            // The empty flag, a null resolver or NONE each leave an empty list that is still
            // cached.
            if (param.mIsEmptyImageList || cr == null || param.mLocation == DataLocation.NONE) {
                return images;
            }
            // A uri list holds at most one image and skips both the camera cell and the Files
            // query.
            if (param.mUri != null) {
                IImage image = uriImage(param.mUri);
                if (image != null) {
                    images.add(image);
                }
                return images;
            }
            // The camera cell goes first, only in an unsplit list or the newest moment, that is at
            // index 0 or less, as with the default -1.
            if (param.mNeedCameraImage && param.mMomentIndex <= 0) {
                images.add(cameraImage());
            }
            List<String> args = new ArrayList<>();
            String where = where(args);
            Cursor cursor = null;
            try {
                // A failing query is logged and keeps whatever rows were read so far. The list
                // stays cached, so no retry happens until close.
                cursor = cr.query(FILES_URI, PROJECTION, where, args.toArray(new String[0]), sortOrder());
                // Paths are matched exactly against _data; the set turns each check into a hash
                // lookup.
                HashSet<String> paths = param.mPaths != null ? new HashSet<>(param.mPaths) : null;
                while (cursor != null && cursor.moveToNext()) {
                    if (paths == null || paths.contains(cursor.getString(1))) {
                        images.add(fromCursor(cursor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return images;
        }

        private IImage cameraImage() {
            // Video-only lists get a VideoObject cell so the cell matches the list's type. All its
            // fields are null or 0 except the id.
            if (param.mInclusion == INCLUDE_VIDEOS) {
                return new VideoObject(this, cr, CAMERA_IMAGE_ID, null, null, null, 0, null, 0, 0);
            }
            return new Image(this, cr, CAMERA_IMAGE_ID, null, null, null, 0, null, 0, 0);
        }

        private IImage uriImage(Uri uri) {
            // file uris are read from disk directly; any other scheme is queried as a content uri.
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (!file.exists()) {
                    return null;
                }
                int rotation = 0;
                try {
                    // Only the three plain rotations map to degrees. Flips, transposes and a
                    // missing or unreadable tag all stay at 0.
                    int o = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    if (o == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotation = 90;
                    } else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotation = 180;
                    } else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotation = 270;
                    }
                } catch (Exception e) {
                    // no exif: not turned
                }
                // A file has no media store row, so id 0 and a null MIME type are used, and the
                // modification time stands as its date.
                return new Image(this, cr, 0, uri, file.getPath(), null, file.lastModified(), file.getName(),
                        rotation, (int) file.length());
            }
            Cursor cursor = null;
            try {
                // Columns here are indexed by this projection, not PROJECTION: 5 is orientation
                // and 6 is size.
                cursor = cr.query(uri, new String[]{"_id", "_data", "datetaken", "title", "mime_type", "orientation", "_size"},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String data = cursor.getString(1);
                    String title = cursor.getString(3);
                    // The date taken is passed as stored, with no fallback to date_modified as in
                    // fromCursor; Image.getDateTaken then reads a 0 as the current time.
                    return new Image(this, cr, cursor.getLong(0), uri, data, cursor.getString(4), cursor.getLong(2),
                            TextUtils.isEmpty(title) ? data : title, cursor.getInt(5), cursor.getInt(6));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Null when the content uri has no row or the query fails.
            return null;
        }

        private IImage fromCursor(Cursor c) {
            long id = c.getLong(0);
            String data = c.getString(1);
            long dateTaken = c.getLong(2);
            // date_modified is stored in seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms.
            if (dateTaken == 0) {
                dateTaken = c.getLong(5) * 1000;
            }
            String title = c.getString(3);
            if (TextUtils.isEmpty(title)) {
                title = data;
            }
            String mimeType = c.getString(4);
            long size = c.getLong(7);
            // Videos get a Video.Media uri and their duration. Every other row is treated as a
            // photo, with an Images.Media uri and its orientation.
            if (c.getInt(9) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                return new VideoObject(this, cr, id, uri, data, mimeType, dateTaken, title, size, c.getLong(8));
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            return new Image(this, cr, id, uri, data, mimeType, dateTaken, title, c.getInt(6), size);
        }

        /**
         * Runs its own query on each call instead of using the cached rows, with the same
         * selection and path filter, and maps bucket id to display name. Unlike load, it ignores
         * mUri, NONE and the camera cell.
         */
        @Override
        public HashMap<String, String> getBucketIds() {
            HashMap<String, String> buckets = new HashMap<>();
            if (param.mIsEmptyImageList || cr == null) {
                return buckets;
            }
            List<String> args = new ArrayList<>();
            String where = where(args);
            Cursor cursor = null;
            try {
                cursor = cr.query(FILES_URI, new String[]{"bucket_id", "bucket_display_name", "_data"}, where,
                        args.toArray(new String[0]), sortOrder());
                HashSet<String> paths = param.mPaths != null ? new HashSet<>(param.mPaths) : null;
                while (cursor != null && cursor.moveToNext()) {
                    if (paths == null || paths.contains(cursor.getString(2))) {
                        buckets.put(cursor.getString(0), cursor.getString(1));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return buckets;
        }

        @Override
        public int getCount() {
            int count = load().size();
            // With limit set the count caps at 1, while the loaded rows themselves are all kept.
            return limit ? Math.min(count, 1) : count;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public IImage getImageAt(int i) {
            ArrayList<IImage> list = load();
            // An out-of-range index gives null instead of throwing.
            return i >= 0 && i < list.size() ? list.get(i) : null;
        }

        @Override
        public IImage getImageForUri(Uri uri) {
            // Linear scan by uri; a null uri matches nothing.
            for (IImage image : load()) {
                if (uri != null && uri.equals(image.fullSizeImageUri())) {
                    return image;
                }
            }
            return null;
        }

        @Override
        public boolean removeImage(IImage image) {
            // Removes only from the in-memory rows, matched by the items' equals. The media store
            // is untouched, so the row comes back on the first load after close.
            return load().remove(image);
        }

        @Override
        public boolean removeImageAt(int i) {
            ArrayList<IImage> list = load();
            if (i >= 0 && i < list.size()) {
                list.remove(i);
                return true;
            }
            return false;
        }

        @Override
        public int getImageIndex(IImage image) {
            return load().indexOf(image);
        }

        @Override
        public synchronized void close() {
            // Drops the rows; the next access queries again.
            images = null;
        }

        /** A limited list shows only its first entry (a folder's cover). */
        @Override
        public void setLimit(boolean limit) {
            this.limit = limit;
        }

        @Override
        public void openCursor() {
            // Loads eagerly on the caller's thread. closeCursor below has nothing to do, since
            // load closes its cursor before returning.
            load();
        }

        @Override
        public void closeCursor() {
        }
    }

    /**
     * Several lists read as one.
     */
    static class ConcatList implements IImageList {
        /**
         * Holds the given list object itself. Indexes run through all of the first list's items
         * before the second's.
         */
        private final List<IImageList> lists;

        ConcatList(List<IImageList> lists) {
            this.lists = lists;
        }

        @Override
        public HashMap<String, String> getBucketIds() {
            HashMap<String, String> buckets = new HashMap<>();
            for (IImageList list : lists) {
                buckets.putAll(list.getBucketIds());
            }
            return buckets;
        }

        @Override
        public int getCount() {
            // Each call asks every list for its count, which loads any MediaList not yet loaded.
            int count = 0;
            for (IImageList list : lists) {
                count += list.getCount();
            }
            return count;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public IImage getImageAt(int i) {
            // With counts [2, 3], index 3 passes the first list (3 - 2 = 1) and returns item 1 of
            // the second list. Index 5 runs past both and gives null.
            for (IImageList list : lists) {
                int count = list.getCount();
                if (i < count) {
                    return list.getImageAt(i);
                }
                i -= count;
            }
            return null;
        }

        @Override
        public IImage getImageForUri(Uri uri) {
            for (IImageList list : lists) {
                IImage image = list.getImageForUri(uri);
                if (image != null) {
                    return image;
                }
            }
            return null;
        }

        @Override
        public boolean removeImage(IImage image) {
            for (IImageList list : lists) {
                // Stops at the first list that removes the image, so an equal item in a later list
                // stays.
                if (list.removeImage(image)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean removeImageAt(int i) {
            for (IImageList list : lists) {
                int count = list.getCount();
                if (i < count) {
                    return list.removeImageAt(i);
                }
                i -= count;
            }
            return false;
        }

        @Override
        public int getImageIndex(IImage image) {
            // base sums the counts of the lists before this one; with sizes [2, 3], item 1 of the
            // second list reports 3.
            int base = 0;
            for (IImageList list : lists) {
                int index = list.getImageIndex(image);
                if (index >= 0) {
                    return base + index;
                }
                base += list.getCount();
            }
            return -1;
        }

        @Override
        public void close() {
            for (IImageList list : lists) {
                list.close();
            }
        }

        @Override
        public void setLimit(boolean limit) {
            for (IImageList list : lists) {
                list.setLimit(limit);
            }
        }

        @Override
        public void openCursor() {
            for (IImageList list : lists) {
                list.openCursor();
            }
        }

        @Override
        public void closeCursor() {
            for (IImageList list : lists) {
                list.closeCursor();
            }
        }
    }
}
