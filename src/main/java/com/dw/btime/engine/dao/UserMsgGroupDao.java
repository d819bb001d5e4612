/*
 * Caches message groups as JSON, copying gid, group type and baby id (bid) into columns. Groups
 * are written in bulk, replaced in place by gid and group type, and looked up by bid. Groups whose
 * bid is absent from BabyDao's table are pruned; that table has to be in the same database for the
 * subquery to run.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * User message groups as JSON, keyed by gid and group type.
 */
public class UserMsgGroupDao extends BaseDao {
    public static final String TABLE_NAME = "TbUserMsgGroup";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, gid LONG, groupType INTEGER, bid LONG, data TEXT)";

    private static UserMsgGroupDao instance;

    public static UserMsgGroupDao Instance() {
        if (instance == null) {
            instance = new UserMsgGroupDao();
        }
        return instance;
    }

    private UserMsgGroupDao() {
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
        // The cast is unconditional, so only UserMsgGroupInfo may be passed. Null ids are stored
        // as 0, and bid 0 keeps a group out of deleteUnUsedMsgGroups.
        UserMsgGroupInfo group = (UserMsgGroupInfo) obj;
        values.put("data", GsonUtil.createGson().toJson(obj));
        values.put("gid", group.getGid() == null ? 0 : group.getGid());
        values.put("groupType", group.getGroupType() == null ? 0 : group.getGroupType());
        values.put("bid", group.getBid() == null ? 0 : group.getBid());
    }

    public synchronized int insertList(List<UserMsgGroupInfo> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized ArrayList<UserMsgGroupInfo> queryList() {
        // No order is given, so groups come back in whatever order SQLite returns them.
        return queryList(TABLE_NAME, null, null, null, null, UserMsgGroupInfo.class);
    }

    public synchronized int update(UserMsgGroupInfo group) {
        if (group == null) {
            return 0;
        }
        // A null groupType is matched as 0, the same value objectToContentValues stored for it.
        return update(TABLE_NAME, "gid=? AND groupType=?", args(lv(group.getGid()), group.getGroupType() == null ? 0 : group.getGroupType()), group);
    }

    public synchronized UserMsgGroupInfo queryByBid(long bid) {
        // If several groups share the bid, only one is returned.
        return query(TABLE_NAME, "bid=?", args(bid), null, UserMsgGroupInfo.class);
    }

    /** Drops the groups of babies that are no longer in the baby table. */
    public synchronized int deleteUnUsedMsgGroups() {
        // Only positive bids are candidates. With bids 0, 5 and 9 stored and only 5 in the baby
        // table, just the group with bid 9 is deleted.
        return delete(TABLE_NAME, "bid>0 AND bid NOT IN (SELECT bid FROM " + BabyDao.TABLE_NAME + ")", null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
