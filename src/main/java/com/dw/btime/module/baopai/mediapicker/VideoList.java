/*
 * Lists videos from the MediaStore content provider, keeping only rows whose mime type is one of
 * five video types and optionally narrowing them to one bucket or to one or all time ranges from
 * mTimes. createCursor and getBucketIds both build their query from whereClause and
 * whereClauseArgs, which must agree because each "?" in the clause is filled in order from the
 * argument array. loadImageFromCursor turns each row into a VideoObject by reading columns by
 * their position in the projection.
 */
package com.dw.btime.module.baopai.mediapicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoList extends BaseImageList {
    /**
     * The five entries fill the five mime type placeholders in whereClause, so adding or removing
     * a type means changing every "in (?, ?, ?, ?, ?)" there too.
     */
    private static final String[] videoMimeTypes = {
            "video/mp4",
            "video/3gp",
            "video/3gpp",
            "video/3gpp2",
            "video/ext-mp4"
    };

    /**
     * Positions are read by index: 0 id, 1 path, 2 and 6 the two timestamps, 3 title, 5 mime type,
     * 7 duration, 8 resolution. Reordering breaks loadImageFromCursor and getImageId.
     */
    private static final String[] projection = new String[] {
            "_id",
            "_data",
            "datetaken",
            "title",
            "mini_thumb_magic",
            "mime_type",
            "date_modified",
            "duration",
            "resolution"
    };

    @Override
    protected long getImageId(Cursor cursor) {
        return cursor.getLong(0);
    }

    @Override
    protected BaseImage loadImageFromCursor(Cursor cursor) {
        long imageId = cursor.getLong(0);
        String data = cursor.getString(1); // _data

        long dateTaken = cursor.getLong(2);
        // A zero datetaken falls back to date_modified, which is in seconds and is scaled to
        // milliseconds; for example, 1500000000 becomes 1500000000000.
        if (dateTaken == 0) {
            dateTaken = cursor.getLong(6) * 1000;
        }

        String title;
        title = cursor.getString(3);

        String mimeType = cursor.getString(5);

        String displayName = title;
        // A null or empty title makes the file path the display name.
        if (displayName == null || displayName.length() == 0) {
            displayName = data;
        }
        long duration = cursor.getLong(7);
        String resolution = cursor.getString(8);
        BaseImage image = new VideoObject(this, mContentResolver,
                imageId, cursor.getPosition(), contentUri(imageId),
                data, mimeType, dateTaken,
                displayName, true);
        return image;
    }

	public VideoList(ContentResolver cr, Uri uri, int sort, String bucketId, List<MediaDateItem> tms, int tmIndex) {
		super(cr, uri, sort, bucketId, tms, tmIndex);
	}

	@Override
	public HashMap<String, String> getBucketIds() {
		// The distinct parameter asks for unique bucket rows, and the listing's own filter is
		// reused so only buckets holding matching videos appear.
		Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("distinct", "true")
                .build();
        Cursor cursor = MediaStore.Images.Media.query(mContentResolver, uri,
                new String[] {"bucket_display_name", "bucket_id"},
                whereClause(), whereClauseArgs(), sortOrder());
        try {
            HashMap<String, String> hash = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                // Keys are bucket ids and values are display names; a repeated id just overwrites
                // its entry.
                hash.put(cursor.getString(1), cursor.getString(0));
            }
            return hash;
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
	}

	/**
	 * The bucket filter takes priority over time ranges. With times, a non-negative mTimeIndex
	 * selects one range and a negative one selects all of them, and whereClauseArgs supplies two
	 * values per range.
	 */
	protected String whereClause() {
        if (mBucketId != null) {
            return "("
                    + "mime_type" + " in (?, ?, ?, ?, ?)) AND "
                    + "bucket_id" + " = ?";
		} else if (mTimes != null) {
			if(mTimeIndex >= 0) {
				return "("
						+ "mime_type" + " in (?, ?, ?, ?, ?)) AND "
						+ "(" + getWhereClauseString(1)+")";
			} else {
				return "("
						+ "mime_type" + " in (?, ?, ?, ?, ?)) AND "
						+ "(" + getWhereClauseString(mTimes.size())+")";
			}
        } else {
            return "("
                    + "mime_type" + " in (?, ?, ?, ?, ?))";
        }

	}
	
	protected String[] whereClauseArgs() {
		if (mBucketId != null) {
            // For bucket "7" the arguments are the five mime types followed by "7": six values for
            // six placeholders.
            String[] cmp = new String[videoMimeTypes.length + 1];
            System.arraycopy(videoMimeTypes, 0, cmp, 0, videoMimeTypes.length);
            cmp[cmp.length - 1] = mBucketId;
            return cmp;
		} else if (mTimes != null) {
            int len = videoMimeTypes.length;
            String [] cmp;
            if (mTimeIndex >= 0) {
                cmp = new String[len + 2];
                System.arraycopy(videoMimeTypes, 0, cmp, 0, len);
            } else {
                // Two slots per range follow the types; for example, three ranges give 5 + 3 * 2 =
                // 11 values.
                cmp = new String[len + mTimes.size() * 2];
                System.arraycopy(videoMimeTypes, 0, cmp, 0, len);
            }
			ArrayList<Long> al = new ArrayList<Long>();
			if (mTimeIndex >= 0) {
				try{
					al.add(mTimes.get(mTimeIndex).mStartTime);
					al.add(getEndTime(mTimes.get(mTimeIndex).mStartTime));
				}catch (Exception e) {}
			} else {
				for (int i=0; i< mTimes.size(); i++) {
					al.add(mTimes.get(i).mStartTime);
					al.add(getEndTime(mTimes.get(i).mStartTime));
				}
			}
			// Values go in start, end pairs right after the mime types, with each end computed by
			// getEndTime from its start.
			for (int i=0; i< al.size(); i++) {
				cmp[len+i] = String.valueOf(al.get(i));
			}
			return cmp;
		}

        // With no filter, the five types alone match the five placeholders.
        return videoMimeTypes;
	}
	@Override
	protected Cursor createCursor() {
        Cursor c;
        try {
            // Any query failure is printed and turned into a null cursor, so callers must check
            // for null.
            c =  MediaStore.Images.Media.query(mContentResolver, mBaseUri,
                    projection, whereClause(), whereClauseArgs(),
                    sortOrder());
        } catch (Exception e) {
            e.printStackTrace();
            c = null;
        }
		return c;
	}

}
