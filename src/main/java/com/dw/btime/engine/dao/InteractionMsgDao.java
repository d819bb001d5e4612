/*
 * Caches UserMsg interaction messages as JSON together with their ids, times, type, status and a
 * group type, and reads them back per group for the uid that BTEngine's user manager reports. The
 * group type is not taken from UserMsg. insertList first stores it in the groupType field, and
 * objectToContentValues then copies that field into every row it builds, so the two steps must run
 * in that order under the same lock. Queries and deletes are always limited to the current uid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class InteractionMsgDao extends BaseDao {
    public static final String TABLE_NAME = "TbInteractionMsg";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, mid LONG, uid LONG, createTime LONG, updateTime LONG, interMsgGroupType INTEGER, msgType INTEGER, status INTEGER, data TEXT )";
    private static InteractionMsgDao instance;

    /**
     * Shared by insertList and objectToContentValues; it holds the group of the batch most
     * recently passed to insertList.
     */
    private int groupType;

    public InteractionMsgDao() {
    }

    public static InteractionMsgDao Instance() {
        if (instance == null) {
            instance = new InteractionMsgDao();
        }
        return instance;
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(obj);

            UserMsg tmp = ((UserMsg) obj);
            values.put("data", data);
            // Null fields are left out of the row rather than written as 0, so those columns stay
            // NULL and never match an equality filter such as uid=.
            if (tmp.getMid() != null)
                values.put("mid", tmp.getMid());
            if (tmp.getUid() != null)
                values.put("uid", tmp.getUid());

            if (tmp.getMsgType() != null)
                values.put("msgType", tmp.getMsgType());

            if (tmp.getStatus() != null)
                values.put("status", tmp.getStatus());

            if (tmp.getCreateDate() != null)
                values.put("createTime", tmp.getCreateDate().getTime());
            if (tmp.getUpdateTime() != null)
                values.put("updateTime", tmp.getUpdateTime());

            // Written for every row, whether or not the row came through insertList.
            values.put("interMsgGroupType", groupType);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Example: oldVersion 60 becomes 71 and the table is kept, while oldVersion 40 stays 40
        // and the table is rebuilt.
        if (oldVersion >= 51) {
            oldVersion = 71;
        }
        if (oldVersion != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int delete(int interMsgGroupType) {
        // Deletes only the current user's rows in the given group.
        return delete(TABLE_NAME, "interMsgGroupType=" + interMsgGroupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int insertList(List<UserMsg> list, int interMsgGroupType) {
        // Set before the insert so every row in this batch gets this group type.
        this.groupType = interMsgGroupType;
        return insertList(TABLE_NAME, list);
    }

    public synchronized List<UserMsg> queryList(int interMsgGroupType) {
        // Newest messages come first.
        return queryList(TABLE_NAME, "interMsgGroupType=" + interMsgGroupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null, "createTime DESC", null, UserMsg.class);
    }
}
