/*
 * Caches parenting course details as Gson JSON, keyed by course id and a secret string. Lookups
 * and deletes go either by both keys or by course id alone. The upgrade path keeps the table for
 * newer databases and rebuilds it only for older ones.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.util.GsonUtil;

public class CourseDetailDao extends BaseDao {
    public final static String TABLE_NAME = "TbCourseDetail";
    public final static String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, " +
            "courseId LONG, " +
            "secret TEXT, " +
            "data TEXT )";
    private static CourseDetailDao instance;
    public static CourseDetailDao Instance() {
        if (instance == null) {
            instance = new CourseDetailDao();
        }
        return instance;
    }
    private CourseDetailDao() {

    }
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }
    public void onUpgrade(SQLiteDatabase db, int oldversion, int curversion) {
        // versions from 62 on already have the current table layout
        if (oldversion >= 62) {
            // For example, oldversion 65 becomes 71 and the table is kept. oldversion 50 stays 50,
            // differs from 71, and the table is dropped and rebuilt empty. curversion plays no
            // part in the decision.
            oldversion = 71;
        }
        if(oldversion != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        ParentingCourseDetail courseDetail = (ParentingCourseDetail)obj;
        // A null course id is stored as 0, and the secret is put as given, including null.
        values.put("courseId", courseDetail.getCourseId() == null ? 0 : courseDetail.getCourseId());
        values.put("secret", courseDetail.getSecret());
        String dataStr = GsonUtil.createGson().toJson(obj);
        values.put("data", dataStr);
    }

    public synchronized int insert(ParentingCourseDetail courseDetail) {
        return insertObj(TABLE_NAME, courseDetail);
    }

    public synchronized ParentingCourseDetail query(long courseId, String secret) {
        // String.valueOf turns a null secret into the text null, and quotes are doubled, so secret
        // a'b becomes secret='a''b'.
        String selection = "courseId=" + courseId + " AND secret='" + String.valueOf(secret).replace("'", "''") + "'";
        return (ParentingCourseDetail) query(TABLE_NAME, selection, null, null, ParentingCourseDetail.class);
    }

    public synchronized ParentingCourseDetail query(long courseId) {
        // Matches on courseId alone, whatever secret the rows hold.
        String selection = "courseId=" + courseId;
        return (ParentingCourseDetail) query(TABLE_NAME, selection, null, null, ParentingCourseDetail.class);
    }

    public synchronized int delete(long courseId, String secret) {
        String selection = "courseId=" + courseId + " AND secret='" + String.valueOf(secret).replace("'", "''") + "'";
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized int delete(long courseId) {
        String selection = "courseId=" + courseId;
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
