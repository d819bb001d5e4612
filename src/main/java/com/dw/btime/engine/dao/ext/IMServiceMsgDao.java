/*
 * Reads, clears and drops the TbIMServiceMsg table of service messages through a lazily created
 * singleton; objectToContentValues adds no values, and queryAll returns every row with no owner
 * filter.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.im.struct.IMServiceMessage;

import java.util.List;

public class IMServiceMsgDao extends BaseDaoEx {
    private static IMServiceMsgDao instance;

    private IMServiceMsgDao() {
    }

    public static IMServiceMsgDao Instance() {
        if (instance == null) {
            instance = new IMServiceMsgDao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {

    }

    public void onCreate(SQLiteDatabase db) {
        String sqlColumns = "(id INTEGER primary key autoincrement, owner LONG, fromUid LONG, toUid LONG, msgId LONG, createDate LONG, local INTEGER, localId INTEGER, timeStatus INTEGER, data TEXT)";
        createTable(db, "TbIMServiceMsg", sqlColumns);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any oldVersion of 2 or more is treated as 7, so the table survives; for 0 or 1 it is
        // dropped, and this onUpgrade does not call onCreate afterwards.
        oldVersion = oldVersion >= 2 ? 7 : oldVersion;
        if (oldVersion != 7) {
            dropTable(db, "TbIMServiceMsg");
        }
    }

    public synchronized List<IMServiceMessage> queryAll() {
        return queryList("TbIMServiceMsg", null, null, null, null, IMServiceMessage.class);
    }


    public synchronized void deleteAll() {
        deleteAll("TbIMServiceMsg");
    }

    public synchronized void dropTable() {
        // A null database ends the call without dropping anything.
        SQLiteDatabase db = getDB();
        if (db == null)
            return;
        dropTable(db, "TbIMServiceMsg");
    }
}
