/*
 * Caches UserData objects as JSON, each row tagged with a caller-supplied gid and groupType and
 * with the user's own UID. The three-argument insertList stores gid and groupType in fields before
 * inserting, and objectToContentValues writes them into each row. The one-argument insertList
 * leaves those fields untouched, so its rows reuse the last gid and groupType set, or 0 if none
 * was. Reads and deletes filter on gid and groupType together or take the whole table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class MsgUserDao extends BaseDao {
    public static final String TABLE_NAME = "TbMsgUser";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "gid LONG, " +
            "groupType INTEGER, " +
            "uid LONG, " +
            "data TEXT )";
    private static MsgUserDao instance = null;

    public static MsgUserDao Instance() {
        if (instance == null) {
            instance = new MsgUserDao();
        }
        return instance;
    }

    private MsgUserDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below 51 becomes 50 and 51 or above becomes 71, so the table is rebuilt only when
        // oldVersion is under 51; e.g. 40 → 50 → dropped, 60 → 71 → kept.
        int version = oldVersion;
        if (version < 51) {
            version = 50;
        }
        if (version >= 51) {
            version = 71;
        }

        if (version != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * gid and groupType are assigned only by the three-argument insertList and persist across
     * later calls.
     */
    private long gid;
    private int groupType;

    public synchronized int insertList(List<UserData> users, long gid, int groupType) {
        this.gid = gid;
        this.groupType = groupType;
        return insertList(TABLE_NAME, users);
    }

    public synchronized int insertList(List<UserData> users) {
        return insertList(TABLE_NAME, users);
    }

    public synchronized void deleteALl() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Returns what the base delete returns for rows matching both keys, e.g. gid 3 and groupType 1
     * gives gid=3 AND groupType=1.
     */
    public synchronized int delete(long gid, int groupType) {
        return delete(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType, null);
    }

    public synchronized List<UserData> queryList(long gid, int groupType) {
        return queryList(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType,
                null, null, null, UserData.class);
    }

    /**
     * No selection, so every cached user is returned regardless of gid or groupType.
     */
    public synchronized List<UserData> queryList() {
        return queryList(TABLE_NAME, null,
                null, null, null, UserData.class);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // Any exception, such as a failed cast, is caught without logging, and values then hold
        // only what was put before it.
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);

            UserData userData = (UserData) obj;
            // A null UID is stored as 0.
            if (userData.getUID() != null)
                values.put("uid", userData.getUID());
            else
                values.put("uid", 0);
            values.put("gid", gid);
            values.put("groupType", groupType);

        } catch (Exception e) {
        }
    }
}
