/*
 * Caches teachers' remark objects as JSON, with hid copied into its own column. insert, update,
 * queryRemarkData and delete all select rows by that hid, so the class treats hid as the key. The
 * schema sets no unique constraint on hid, so inserting twice for one hid leaves two rows, and
 * update and delete then act on both.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.util.GsonUtil;

/**
 * Teachers' remarks on homework, by hid.
 */
public class HomeworkRemarkDataDao extends BaseDao {
    public static final String TABLE_NAME = "TbHomeworkRemarkData";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, hid LONG, data TEXT)";

    private static HomeworkRemarkDataDao instance;

    public static HomeworkRemarkDataDao Instance() {
        if (instance == null) {
            instance = new HomeworkRemarkDataDao();
        }
        return instance;
    }

    private HomeworkRemarkDataDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change empties the table by dropping and recreating it.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // data is written for any object; hid is added only when the object is a
        // HomeWorkRemarkData, so rows stored from other types can't be found by hid.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof HomeWorkRemarkData)) {
            return;
        }
        HomeWorkRemarkData o = (HomeWorkRemarkData) obj;
        values.put("hid", lv(o.getHid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(HomeWorkRemarkData data) {
        return insertObj(TABLE_NAME, data);
    }

    public synchronized int update(HomeWorkRemarkData data) {
        if (data == null) {
            return 0;
        }
        // The match uses the object's own hid, so changing hid on an object and updating it would
        // target rows under the new hid, not the old one.
        return update(TABLE_NAME, "hid=?", args(lv(data.getHid())), data);
    }

    public synchronized HomeWorkRemarkData queryRemarkData(long hid) {
        return query(TABLE_NAME, "hid=?", args(hid), null, HomeWorkRemarkData.class);
    }

    public synchronized int delete(long hid) {
        // Removes every row under this hid, duplicates included.
        return delete(TABLE_NAME, "hid=?", args(hid));
    }
}
