/*
 * Caches user messages as JSON rows, copying mid, gid and group type into columns for lookup. The
 * inherited insert and update helpers write rows through objectToContentValues. A single message
 * is addressed either by mid alone or by gid, group type and mid together, and the whole list is
 * read with the highest mid first.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;

/**
 * Server user messages as JSON, keyed by mid, with the group they belong to.
 */
public class UserMsgDao extends BaseDao {
    public static final String TABLE_NAME = "TbUserMsg";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, mid LONG, gid LONG, groupType INTEGER, data TEXT)";

    private static UserMsgDao instance;

    public static UserMsgDao Instance() {
        if (instance == null) {
            instance = new UserMsgDao();
        }
        return instance;
    }

    private UserMsgDao() {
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
        // The cast is unconditional, so only UserMsg objects may be passed. Null ids are stored as
        // 0, so a message with no mid shares key 0 with every other such message.
        UserMsg msg = (UserMsg) obj;
        values.put("data", GsonUtil.createGson().toJson(obj));
        values.put("mid", msg.getMid() == null ? 0 : msg.getMid());
        values.put("gid", msg.getGid() == null ? 0 : msg.getGid());
        values.put("groupType", msg.getGroupType() == null ? 0 : msg.getGroupType());
    }

    public synchronized int insert(UserMsg msg) {
        return insertObj(TABLE_NAME, msg);
    }

    public synchronized int update(UserMsg msg) {
        // The key follows objectToContentValues: a null mid is matched as 0.
        return update(TABLE_NAME, "mid=?", new String[]{String.valueOf(msg.getMid() == null ? 0 : msg.getMid())}, msg);
    }

    public synchronized int delete(long mid) {
        return delete(TABLE_NAME, "mid=?", new String[]{String.valueOf(mid)});
    }

    public synchronized ArrayList<UserMsg> queryList() {
        // No filter is applied, so messages of all groups come back together, highest mid first.
        return queryList(TABLE_NAME, null, null, "mid DESC", null, UserMsg.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
    /** The message of the group (gid and group type) with the mid. */
    public synchronized int update(long gid, int groupType, long mid, UserMsg msg) {
        // The row is chosen by the gid, groupType and mid arguments, not by the ids inside msg;
        // all three must match a stored row or nothing is changed.
        return update(TABLE_NAME, "gid=? AND groupType=? AND mid=?", args(gid, groupType, mid), msg);
    }
}
