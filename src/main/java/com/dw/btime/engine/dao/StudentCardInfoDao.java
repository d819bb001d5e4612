/*
 * Stores students' attendance cards in TbStudentCardInfo. Each row copies the class cid and
 * student sid out of the card into columns and keeps the card itself as JSON. Cards are handled as
 * one set per student. There is no update, so replacing a student's cards takes delete(cid, sid)
 * followed by insertList. queryList returns the set in insertion order.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Attendance cards of students.
 */
public class StudentCardInfoDao extends BaseDao {
    public static final String TABLE_NAME = "TbStudentCardInfo";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, sid LONG, data TEXT)";

    private static StudentCardInfoDao instance;

    public static StudentCardInfoDao Instance() {
        if (instance == null) {
            instance = new StudentCardInfoDao();
        }
        return instance;
    }

    private StudentCardInfoDao() {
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


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // data always gets the JSON of the object passed in, but cid and sid are filled only for a
        // StudentCardInfo.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof StudentCardInfo)) {
            return;
        }
        StudentCardInfo o = (StudentCardInfo) obj;
        values.put("cid", lv(o.getCid()));
        // Several cards of one student share the same cid and sid, so these two columns select the
        // set, not a single card.
        values.put("sid", lv(o.getSid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<StudentCardInfo> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int delete(long cid, long sid) {
        // Removes every card of the student in that class.
        return delete(TABLE_NAME, "cid=? AND sid=?", args(cid, sid));
    }

    public synchronized ArrayList<StudentCardInfo> queryList(long cid, long sid) {
        return queryList(TABLE_NAME, "cid=? AND sid=?", args(cid, sid), "id ASC", null, StudentCardInfo.class);
    }
}
