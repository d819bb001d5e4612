/*
 * Keeps cached BBStoryDataRes objects keyed by sid, serialized as JSON in data with the sid in its
 * own column. insertBBStoryData records the sid in a field that objectToContentValues then writes.
 * queryBBStoryData and deleteBBStoryData select rows by that same sid. Any database version change
 * drops and recreates the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.bbstory.api.BBStoryDataRes;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

public class BBStoryDataDao extends BaseDao {
    private static BBStoryDataDao instance = null;

    public static final String TABLE_NAME = "TbBBStoryData";
    public static final String TABLE_SCHEMA= "(" +
            "id INTEGER primary key autoincrement, " +
            "sid LONG, " +
            " data TEXT)";

    /**
     * The sid of the insert in progress, copied into the row by objectToContentValues.
     */
    private long sid;

    public static BBStoryDataDao Instance() {
        if (instance == null) {
            instance = new BBStoryDataDao();
        }

        return instance;
    }

    private BBStoryDataDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            values.put("sid", sid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertBBStoryData(long sid, BBStoryDataRes dataRes){
        // Set before insertObj so that objectToContentValues tags the row with this sid rather
        // than the one from a previous call.
        this.sid = sid;
        return insertObj(TABLE_NAME, dataRes);
    }

    public synchronized BBStoryDataRes queryBBStoryData(long sid){
        String exp = "sid=" + sid;
        return query(TABLE_NAME, exp, null, null, BBStoryDataRes.class);
    }

    public synchronized int deleteBBStoryData(long sid) {
        String exp = "sid=" + sid;
        return delete(TABLE_NAME, exp, null);
    }

    public synchronized int deleteAll(){
        return deleteAll(TABLE_NAME);
    }

}
