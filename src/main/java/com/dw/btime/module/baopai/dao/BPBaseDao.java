package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.dao.BaseDao;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.util.GsonUtil;

/** Base of the btime_bp.db tables: rows keep the object as JSON in "data", in insertion order. */
abstract class BPBaseDao extends BaseDao {

    @Override
    protected SQLiteDatabase getDB() {
        return BPMgr.getInstance().getDatabaseHelper().getWritableDatabase();
    }

    protected static void putData(ContentValues values, Object obj) {
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    protected abstract void dropTables(SQLiteDatabase db);
}
