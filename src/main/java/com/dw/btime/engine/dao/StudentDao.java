/*
 * Stores each class's students in TbStudent. Each row copies the class cid and student sid into
 * columns and keeps the full Student as JSON. A student is identified by cid and sid together, and
 * update, query and the two-argument delete all match that pair. delete(cid) clears a whole class
 * at once. queryList returns a class's students in insertion order.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Students of each class.
 */
public class StudentDao extends BaseDao {
    public static final String TABLE_NAME = "TbStudent";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, sid LONG, data TEXT)";

    private static StudentDao instance;

    public static StudentDao Instance() {
        if (instance == null) {
            instance = new StudentDao();
        }
        return instance;
    }

    private StudentDao() {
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
        // data always gets the JSON of the object passed in, but the id columns are filled only
        // for a Student.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof Student)) {
            return;
        }
        Student o = (Student) obj;
        values.put("cid", lv(o.getCid()));
        values.put("sid", lv(o.getSid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(Student student) {
        return insertObj(TABLE_NAME, student);
    }

    public synchronized int insertList(List<Student> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(Student student) {
        if (student == null) {
            return 0;
        }
        // Every row with this class and student pair is rewritten, the id columns included.
        return update(TABLE_NAME, "cid=? AND sid=?", args(lv(student.getCid()), lv(student.getSid())), student);
    }

    public synchronized int delete(long cid) {
        // Clears every student of the class, for instance before a fresh list is inserted.
        return delete(TABLE_NAME, "cid=?", args(cid));
    }

    public synchronized int delete(long cid, long sid) {
        return delete(TABLE_NAME, "cid=? AND sid=?", args(cid, sid));
    }

    public synchronized Student query(long cid, long sid) {
        // Several rows could share the pair; only one Student is returned.
        return query(TABLE_NAME, "cid=? AND sid=?", args(cid, sid), null, Student.class);
    }

    public synchronized ArrayList<Student> queryList(long cid) {
        return queryList(TABLE_NAME, "cid=?", args(cid), "id ASC", null, Student.class);
    }
}
