/*
 * Caches the user's chat rooms as JSON rows keyed by roomId in the chat database. Rooms are added
 * singly or in bulk, replaced or removed by roomId, fetched one at a time, or listed in insertion
 * order.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat rooms the user is in.
 */
public class IMRoomDao extends BaseDaoEx {
    public static final String TABLE_NAME = "TbIMRoom";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, roomId LONG, data TEXT)";

    private static IMRoomDao instance;

    public static IMRoomDao Instance() {
        if (instance == null) {
            instance = new IMRoomDao();
        }
        return instance;
    }

    private IMRoomDao() {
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
        if (!(obj instanceof IMRoom)) {
            return;
        }
        IMRoom o = (IMRoom) obj;
        // Only an IMRoom gets a roomId column; any other object is stored without one and is never
        // matched by a roomId lookup.
        values.put("roomId", lv(o.getRoomId()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(IMRoom room) {
        return insertObj(TABLE_NAME, room);
    }

    public synchronized int insertList(List<IMRoom> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(IMRoom room) {
        if (room == null) {
            return 0;
        }
        // The room's own id picks the row, so the JSON is replaced only where the stored roomId
        // equals it. A null room returns 0 without touching the database.
        return update(TABLE_NAME, "roomId=?", args(lv(room.getRoomId())), room);
    }

    public synchronized int delete(long roomId) {
        // Removes every row with the id, duplicates included.
        return delete(TABLE_NAME, "roomId=?", args(roomId));
    }

    public synchronized IMRoom query(long roomId) {
        // Returns a single room even if the id was inserted more than once; insert does not check
        // for an existing row, so such duplicates can exist.
        return query(TABLE_NAME, "roomId=?", args(roomId), null, IMRoom.class);
    }

    public synchronized ArrayList<IMRoom> queryList() {
        // Ordering by the autoincrement id lists rooms in the order they were inserted.
        return queryList(TABLE_NAME, null, null, "id ASC", null, IMRoom.class);
    }
}
