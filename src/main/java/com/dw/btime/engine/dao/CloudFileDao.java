/*
 * Records which local files belong to which timeline activity, in TbCloudFile. actId, filename and
 * fileId get their own columns beside the Gson JSON in data. Lookups, deletes and updates match on
 * those columns. updateActId and updateFileId both go through updateColumns, which writes only the
 * columns it is given. queryCloudFile reads the key columns straight from a cursor rather than
 * from the JSON. All data methods are synchronized on the single instance, which is built on the
 * first call.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Local files of timeline activities that went to the cloud, by activity.
 */
public class CloudFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbCloudFile";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, actId LONG, filename TEXT, fileId LONG, data TEXT)";

    private static CloudFileDao instance;

    public static CloudFileDao Instance() {
        if (instance == null) {
            instance = new CloudFileDao();
        }
        return instance;
    }

    private CloudFileDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of version drops the table and recreates it empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.put("data", GsonUtil.createGson().toJson(obj));
        // Only CloudFile objects get key columns, the screen subclass included. Other objects keep
        // just the JSON.
        if (!(obj instanceof com.dw.btime.engine.CloudFile)) {
            return;
        }
        com.dw.btime.engine.CloudFile o = (com.dw.btime.engine.CloudFile) obj;
        values.put("actId", o.actId);
        values.put("filename", o.filename);
        values.put("fileId", o.fileId);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /** The form screens build their rows in. */
    public static class CloudFile extends com.dw.btime.engine.CloudFile {
    }

    public synchronized int insert(List<? extends com.dw.btime.engine.CloudFile> files) {
        return insertList(TABLE_NAME, files);
    }

    public synchronized int deleteByActId(long actId) {
        return delete(TABLE_NAME, "actId=?", args(actId));
    }

    public synchronized int deleteByActId(long actId, String filename) {
        return delete(TABLE_NAME, "actId=? AND filename=?", args(actId, filename));
    }

    public synchronized int deleteByFileId(long fileId) {
        return delete(TABLE_NAME, "fileId=?", args(fileId));
    }

    /**
     * Moves every row of the old activity to the new id. The null filename makes updateColumns
     * match on actId alone.
     */
    public synchronized int updateActId(long oldActId, long newActId) {
        ContentValues values = new ContentValues();
        values.put("actId", newActId);
        return updateColumns(oldActId, null, values);
    }

    public synchronized int updateFileId(long actId, String filename, long fileId) {
        ContentValues values = new ContentValues();
        values.put("fileId", fileId);
        return updateColumns(actId, filename, values);
    }

    /**
     * A null filename widens the match to all files of the activity. Any exception is printed and
     * counted as 0 rows changed.
     */
    private int updateColumns(long actId, String filename, ContentValues values) {
        try {
            if (filename == null) {
                return getDB().update(TABLE_NAME, values, "actId=?", args(actId));
            }
            return getDB().update(TABLE_NAME, values, "actId=? AND filename=?", args(actId, filename));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** The files under a folder (all of them for null). */
    public synchronized ArrayList<com.dw.btime.engine.CloudFile> queryCloudFile(String folder) {
        ArrayList<com.dw.btime.engine.CloudFile> list = new ArrayList<>();
        android.database.Cursor cursor = null;
        try {
            if (folder == null) {
                cursor = getDB().query(TABLE_NAME, null, null, null, null, null, "id ASC");
            } else {
                // A file is under the folder when its first length(folder) characters equal the
                // folder, so "/pic" (4 characters) matches "/pic/1.jpg". The folder is bound
                // twice, once for the length and once for the comparison.
                cursor = getDB().query(TABLE_NAME, null, "substr(filename, 1, length(?)) = ?", args(folder, folder), null, null, "id ASC");
            }
            // Only the three key columns are read back. The JSON in data is not used here.
            while (cursor != null && cursor.moveToNext()) {
                com.dw.btime.engine.CloudFile cf = new com.dw.btime.engine.CloudFile();
                cf.actId = cursor.getLong(cursor.getColumnIndex("actId"));
                cf.filename = cursor.getString(cursor.getColumnIndex("filename"));
                cf.fileId = cursor.getLong(cursor.getColumnIndex("fileId"));
                list.add(cf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, and any rows read before an error are still
            // returned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
