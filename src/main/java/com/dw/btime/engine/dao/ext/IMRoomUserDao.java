/*
 * Keeps the members of chat rooms: one JSON row per member, with roomId and userId copied into
 * columns so rows can be found by room, or by room and user. Rows carry no owner, so they are not
 * tied to the logged-in account. Any database version change drops and recreates the table empty.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Members of the chat rooms.
 */
public class IMRoomUserDao extends BaseDaoEx {
    public static final String TABLE_NAME = "TbIMRoomUser";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, roomId LONG, userId LONG, data TEXT)";

    private static IMRoomUserDao instance;

    public static IMRoomUserDao Instance() {
        if (instance == null) {
            instance = new IMRoomUserDao();
        }
        return instance;
    }

    private IMRoomUserDao() {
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
        // Any other object is stored with data only, leaving roomId and userId unset, so no room
        // query finds it.
        if (!(obj instanceof IMRoomUser)) {
            return;
        }
        IMRoomUser o = (IMRoomUser) obj;
        values.put("roomId", lv(o.getRoomId()));
        values.put("userId", lv(o.getUserId()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(IMRoomUser user) {
        return insertObj(TABLE_NAME, user);
    }

    public synchronized int insertList(List<IMRoomUser> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(IMRoomUser user) {
        if (user == null) {
            return 0;
        }
        // Matches on the room and user pair, so each row with that pair is rewritten with this
        // member's JSON.
        return update(TABLE_NAME, "roomId=? AND userId=?", args(lv(user.getRoomId()), lv(user.getUserId())), user);
    }

    public synchronized int delete(long roomId) {
        return delete(TABLE_NAME, "roomId=?", args(roomId));
    }

    public synchronized IMRoomUser query(long roomId, long userId) {
        return query(TABLE_NAME, "roomId=? AND userId=?", args(roomId, userId), null, IMRoomUser.class);
    }

    public synchronized ArrayList<IMRoomUser> queryList(long roomId) {
        return queryList(TABLE_NAME, "roomId=?", args(roomId), "id ASC", null, IMRoomUser.class);
    }
    /** The members of one room. */
    public synchronized int deleteAll(long roomId) {
        return delete(roomId);
    }
}
