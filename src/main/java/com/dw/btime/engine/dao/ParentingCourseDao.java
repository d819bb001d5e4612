/*
 * Caches parenting courses grouped by an int type chosen by the caller. Each row holds courseId,
 * secret and the JSON of the course. insertList sets the type field, and objectToContentValues
 * writes it into each row, so queryList(type) and delete(type) later find that same group.
 * Instance() shares one object, and onUpgrade keeps the table for versions of 62 and above.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentingCourseDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentingCourse";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "courseId LONG, " +
            "type INTEGER, " +
            "secret TEXT, " +
            "data TEXT )";
    private static ParentingCourseDao _this = null;
    public static ParentingCourseDao Instance() {
        if (_this == null) {
            _this = new ParentingCourseDao();
        }
        return _this;
    }
    private ParentingCourseDao(){

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions of 62 or more are treated as 71 and kept. For example, 61 drops and recreates
        // the table, and 64 does not.
        if (oldVersion >= 62) {
            oldVersion = 71;
        }
        if (oldVersion != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }
    private int type;
    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        // A null object leaves the ContentValues empty.
        if (t != null) {
            ParentingCourse item = (ParentingCourse) t;
            // A null courseId is stored as 0. The type column comes from the field set by
            // insertList, not from the course.
            long courseId = item.getCourseId() == null ? 0 : item.getCourseId();
            cvs.put("courseId", courseId);
            cvs.put("secret", item.getSecret());
            String value = GsonUtil.createGson().toJson(t);
            cvs.put("data", value);
            cvs.put("type", type);
        }
    }
    public synchronized int insertList(int type, List<ParentingCourse> list) {
        this.type = type;
        return insertList(TABLE_NAME, list);
    }
    public synchronized List<ParentingCourse> queryList(int type) {
        return queryList(TABLE_NAME,
                "type" + "=" + type, null, null, null, ParentingCourse.class);
    }
    public synchronized int delete(int type) {
        return delete(TABLE_NAME,
                "type" + "=" + type, null);
    }
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
