/*
 * Stores face age detection results in TbFaceAgeDet. Each FaceAgeDetItem is kept as Gson JSON,
 * with pathId, age, createTime and detectTime copied into columns for filtering. Items are
 * written, looked up and deleted by pathId. They are listed by a lower time bound plus an age
 * range, newest createTime first. There is one instance, built on the first call, and its data
 * methods are synchronized.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.fd.struct.FaceAgeDetItem;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class FaceAgeDetDao extends BaseDao {
    public static final String TABLE_NAME = "TbFaceAgeDet";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, pathId LONG, age INTEGER, createTime LONG, detectTime LONG, data TEXT)";

    private static FaceAgeDetDao instance;

    public static FaceAgeDetDao Instance() {
        if (instance == null) {
            instance = new FaceAgeDetDao();
        }
        return instance;
    }

    private FaceAgeDetDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so earlier detection results are not carried over.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.put("data", GsonUtil.createGson().toJson(obj));
        // Other object types are stored as JSON only, and their null columns never match the
        // filtered queries.
        if (obj instanceof FaceAgeDetItem) {
            FaceAgeDetItem item = (FaceAgeDetItem) obj;
            values.put("pathId", item.pathId);
            values.put("age", item.age);
            values.put("createTime", item.createTime);
            values.put("detectTime", item.detectTime);
        }
    }

    public synchronized int insert(FaceAgeDetItem item) {
        return insertObj(TABLE_NAME, item);
    }

    /** Items detected at or after the time, with an age in [beginAge, endAge], newest first. */
    public synchronized List<FaceAgeDetItem> queryListByDetectTime(long time, int beginAge, int endAge) {
        // Both age bounds are inclusive. With time 1000, beginAge 0 and endAge 3, it keeps rows
        // with detectTime of at least 1000 and age 0 to 3. The filter is on detectTime, but the
        // order stays by createTime.
        return queryList(TABLE_NAME, "detectTime>=? AND age>=? AND age<=?", args(time, beginAge, endAge), "createTime DESC", null, FaceAgeDetItem.class);
    }

    /** Items taken at or after the time, with an age in [beginAge, endAge], newest first. */
    public synchronized List<FaceAgeDetItem> queryListByCreateTime(long time, int beginAge, int endAge) {
        return queryList(TABLE_NAME, "createTime>=? AND age>=? AND age<=?", args(time, beginAge, endAge), "createTime DESC", null, FaceAgeDetItem.class);
    }

    /**
     * Removes every row with that pathId, so repeated inserts for one path are all cleared.
     */
    public synchronized int delete(long pathId) {
        return delete(TABLE_NAME, "pathId=?", args(pathId));
    }

    public synchronized FaceAgeDetItem query(long pathId) {
        return query(TABLE_NAME, "pathId=?", args(pathId), null, FaceAgeDetItem.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
