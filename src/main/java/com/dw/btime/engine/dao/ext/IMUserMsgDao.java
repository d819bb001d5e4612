/*
 * Reads, clears and drops the TbIMUserMsg table of user messages, which adds a msgKey text column
 * to the service-message layout; objectToContentValues adds no values, and queryAll applies no
 * owner filter.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.im.struct.IMUserMessage;

import java.util.List;

public class IMUserMsgDao extends BaseDaoEx {
    private static IMUserMsgDao instance;

    private IMUserMsgDao() {
    }

    public static IMUserMsgDao Instance() {
        if (instance == null) {
            instance = new IMUserMsgDao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {

    }

    public void onCreate(SQLiteDatabase db) {
        String sqlColumns = "(id INTEGER primary key autoincrement, msgKey TEXT, owner LONG, fromUid LONG, toUid LONG, msgId LONG, createDate LONG, local INTEGER, localId INTEGER, timeStatus INTEGER, data TEXT)";
        createTable(db, "TbIMUserMsg", sqlColumns);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 2 and up map to 7 and keep the table; version 0 or 1 drops it without an
        // onCreate call, so after such an upgrade the table does not exist.
        oldVersion = oldVersion >= 2 ? 7 : oldVersion;
        if (oldVersion != 7) {
            dropTable(db, "TbIMUserMsg");
        }
    }

    public synchronized List<IMUserMessage> queryAll() {
        return queryList("TbIMUserMsg", null, null, null, null, IMUserMessage.class);
    }


    public synchronized void deleteAll() {
        deleteAll("TbIMUserMsg");
    }

    public synchronized void dropTable() {
        // A null database ends the call without dropping anything.
        SQLiteDatabase db = getDB();
        if (db == null)
            return;
        dropTable(db, "TbIMUserMsg");
    }

}
