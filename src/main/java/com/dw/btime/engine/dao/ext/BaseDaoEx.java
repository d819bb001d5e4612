package com.dw.btime.engine.dao.ext;

import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.BaseDao;

/**
 * Base of the tables kept in the second database (DatabaseHelperEx).
 */
public abstract class BaseDaoEx extends BaseDao {

    @Override
    protected SQLiteDatabase getDB() {
        return BTEngine.singleton().getDatabaseHelperEx().getWritableDatabase();
    }
}
