/*
 * Stores each class's teachers in TbTeacher. Each row copies the class cid and teacher uid into
 * columns and keeps the full Teacher as JSON. A teacher is identified by cid and uid together, and
 * update, query and the two-argument delete match that pair. delete(cid) clears a whole class.
 * queryList returns a class's teachers in insertion order.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Teachers of each class.
 */
public class TeacherDao extends BaseDao {
    public static final String TABLE_NAME = "TbTeacher";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, uid LONG, data TEXT)";

    private static TeacherDao instance;

    public static TeacherDao Instance() {
        if (instance == null) {
            instance = new TeacherDao();
        }
        return instance;
    }

    private TeacherDao() {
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
        // data always gets the JSON of the object passed in, but cid and uid are filled only for a
        // Teacher.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof Teacher)) {
            return;
        }
        Teacher o = (Teacher) obj;
        values.put("cid", lv(o.getCid()));
        values.put("uid", lv(o.getUid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(Teacher teacher) {
        return insertObj(TABLE_NAME, teacher);
    }

    public synchronized int insertList(List<Teacher> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(Teacher teacher) {
        if (teacher == null) {
            return 0;
        }
        // Every row with this class and user pair is rewritten, the id columns included.
        return update(TABLE_NAME, "cid=? AND uid=?", args(lv(teacher.getCid()), lv(teacher.getUid())), teacher);
    }

    public synchronized int delete(long cid) {
        // Removes all teachers of the class in one statement.
        return delete(TABLE_NAME, "cid=?", args(cid));
    }

    public synchronized int delete(long cid, long uid) {
        // Removes one teacher from one class; the same uid stays in other classes.
        return delete(TABLE_NAME, "cid=? AND uid=?", args(cid, uid));
    }

    public synchronized Teacher query(long cid, long uid) {
        // Several rows could share the pair; only one Teacher is returned.
        return query(TABLE_NAME, "cid=? AND uid=?", args(cid, uid), null, Teacher.class);
    }

    public synchronized ArrayList<Teacher> queryList(long cid) {
        return queryList(TABLE_NAME, "cid=?", args(cid), "id ASC", null, Teacher.class);
    }
}
