/*
 * Opens one shared SQLite helper on the file blockupload.db at schema version 1 and hands table
 * creation and upgrades to TableBlockUpload. Instance(Context) builds it on the first call, under
 * the class lock. Instance() takes its context from the engine singleton.
 */
package com.dw.btime.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.engine.BTEngine;

/** The database of the blocks of files uploaded in parts (see TableBlockUpload). */
public class BlockUploadDBAdapter extends SQLiteOpenHelper {
    private static BlockUploadDBAdapter instance;

    public static synchronized BlockUploadDBAdapter Instance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the lifelong singleton holds on to no
            // shorter-lived context.
            instance = new BlockUploadDBAdapter(context.getApplicationContext());
        }
        return instance;
    }

    public static BlockUploadDBAdapter Instance() {
        return Instance(BTEngine.singleton().getContext());
    }

    private BlockUploadDBAdapter(Context context) {
        super(context, "blockupload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableBlockUpload.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TableBlockUpload.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
