/*
 * Tracks CloudFile records per class activity, copying actId, filename and fileId into columns
 * beside the JSON. Files are added in batches and removed by activity, by activity and filename,
 * or by fileId. Two methods change one column in place through SQLiteDatabase.update. Both write
 * only that column, so the JSON in data keeps the values it was inserted with.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.util.GsonUtil;
import java.util.List;

/**
 * Local files of class activities that went to the cloud.
 */
public class LitClassCloudFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitClassCloudFile";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, actId LONG, filename TEXT, fileId LONG, data TEXT)";

    private static LitClassCloudFileDao instance;

    public static LitClassCloudFileDao Instance() {
        if (instance == null) {
            instance = new LitClassCloudFileDao();
        }
        return instance;
    }

    private LitClassCloudFileDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // There is no instanceof check here, so only CloudFile objects may reach this method;
        // insert's List<CloudFile> parameter is how rows get here.
        CloudFile cf = (CloudFile) obj;
        values.put("actId", cf.actId);
        values.put("filename", cf.filename);
        values.put("fileId", cf.fileId);
        // The JSON is taken from the whole object at insert time and isn't touched by the two
        // column updates below.
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized int insert(List<CloudFile> files) {
        return insertList(TABLE_NAME, files);
    }

    public synchronized int deleteByActId(long actId) {
        return delete(TABLE_NAME, "actId=?", args(actId));
    }

    public synchronized int deleteByActId(long actId, String filename) {
        // Adding filename limits the delete to one file of the activity; the same filename under
        // another actId is kept.
        return delete(TABLE_NAME, "actId=? AND filename=?", args(actId, filename));
    }

    public synchronized int deleteByFileId(long fileId) {
        return delete(TABLE_NAME, "fileId=?", args(fileId));
    }

    /**
     * Moves every file row from oldActId to newActId in the actId column only.
     * SQLiteDatabase.update returns the number of rows changed, and an exception is printed and
     * mapped to 0, so 0 means either no match or a failure.
     */
    public synchronized int updateActId(long oldActId, long newActId) {
        ContentValues values = new ContentValues();
        values.put("actId", newActId);
        try {
            return getDB().update(TABLE_NAME, values, "actId=?", args(oldActId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Matching on actId and filename together sets fileId only for that file of that activity. The
     * return value follows the same rule as updateActId: 0 covers both no match and a caught
     * exception.
     */
    public synchronized int updateFileId(long actId, String filename, long fileId) {
        ContentValues values = new ContentValues();
        values.put("fileId", fileId);
        try {
            return getDB().update(TABLE_NAME, values, "actId=? AND filename=?", args(actId, filename));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
