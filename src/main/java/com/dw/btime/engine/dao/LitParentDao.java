/*
 * Stores the parents linked to students of each class in TbLitParent. Each row copies the class
 * cid, user uid and student sid into columns and keeps the full Parent as JSON. A row is
 * identified by the three ids together: update and the three-argument delete match all of them.
 * The other deletes remove every row for a class or for a student. Lists come back in insertion
 * order.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Parents of the students of each class.
 */
public class LitParentDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitParent";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, uid LONG, sid LONG, data TEXT)";

    private static LitParentDao instance;

    public static LitParentDao Instance() {
        if (instance == null) {
            instance = new LitParentDao();
        }
        return instance;
    }

    private LitParentDao() {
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
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof Parent)) {
            return;
        }
        Parent o = (Parent) obj;
        values.put("cid", lv(o.getCid()));
        values.put("uid", lv(o.getUid()));
        values.put("sid", lv(o.getSid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(Parent parent) {
        return insertObj(TABLE_NAME, parent);
    }

    public synchronized int insertList(List<Parent> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(Parent parent) {
        if (parent == null) {
            return 0;
        }
        // The filter uses the same three values that objectToContentValues stores, so the update
        // reaches the rows written for this parent, and every one of them if there are duplicates.
        return update(TABLE_NAME, "cid=? AND uid=? AND sid=?", args(lv(parent.getCid()), lv(parent.getUid()), lv(parent.getSid())), parent);
    }

    public synchronized int delete(long cid) {
        // Clears all parents of the class in one call.
        return delete(TABLE_NAME, "cid=?", args(cid));
    }

    public synchronized int delete(long cid, long uid, long sid) {
        return delete(TABLE_NAME, "cid=? AND uid=? AND sid=?", args(cid, uid, sid));
    }

    public synchronized int deleteBySid(long sid) {
        // cid is not in the filter, so the student's parent rows are removed from every class.
        return delete(TABLE_NAME, "sid=?", args(sid));
    }

    public synchronized Parent query(long cid, long uid) {
        // Only cid and uid are matched, so a user who is parent of several students in the class
        // has several matching rows, and just one Parent comes back.
        return query(TABLE_NAME, "cid=? AND uid=?", args(cid, uid), null, Parent.class);
    }

    public synchronized ArrayList<Parent> queryList(long cid) {
        return queryList(TABLE_NAME, "cid=?", args(cid), "id ASC", null, Parent.class);
    }

    public synchronized ArrayList<Parent> queryList(long cid, long sid) {
        // Narrows the class list to the parents of one student.
        return queryList(TABLE_NAME, "cid=? AND sid=?", args(cid, sid), "id ASC", null, Parent.class);
    }
}
