/*
 * Opens the chat database at schema version 7 and passes table creation and upgrades to the chat
 * DAOs, which share the helper's SQLiteDatabase. SQLiteOpenHelper calls onCreate once on a fresh
 * file and onUpgrade when the stored version is lower. IMRecordDao, IMRecordV1Dao and IMRoomDao
 * drop and recreate their tables on any version change, so their caches start empty after an
 * upgrade.
 */
package com.dw.btime.engine.dao.ext;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens btime_ex.db, the database of the chat tables; each DAO creates and migrates its own table.
 */
public class DatabaseHelperEx extends SQLiteOpenHelper {

    public DatabaseHelperEx(Context context) {
        // Raising 7 makes SQLiteOpenHelper call onUpgrade on existing installs the next time the
        // database is opened.
        super(context, "btime_ex.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The old IMRecordDao table is still created next to its V1 successor, so both exist until
        // IMRecordDao.dropTable runs.
        IMUserDao.Instance().onCreate(db);
        IMUserDetailDao.Instance().onCreate(db);
        IMUserMsgDao.Instance().onCreate(db);
        IMServiceMsgDao.Instance().onCreate(db);
        IMServiceMsgV1Dao.Instance().onCreate(db);
        IMRoomDao.Instance().onCreate(db);
        IMRoomUserDao.Instance().onCreate(db);
        IMRoomMsgDao.Instance().onCreate(db);
        IMRecordDao.Instance().onCreate(db);
        IMUsualContactDao.Instance().onCreate(db);
        IMRecordV1Dao.Instance().onCreate(db);
        IMUserMsgV1Dao.Instance().onCreate(db);
        IMRoomMsgV1Dao.Instance().onCreate(db);
        IMUsualContactV1Dao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DAO receives the same old and new versions. A new table has to be added here and to
        // onCreate, or it is missing after an upgrade or on a fresh install.
        IMUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMUserDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMUserMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMServiceMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMServiceMsgV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRoomDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRoomUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRoomMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRecordDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMUsualContactDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRecordV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMUserMsgV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRoomMsgV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMUsualContactV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
