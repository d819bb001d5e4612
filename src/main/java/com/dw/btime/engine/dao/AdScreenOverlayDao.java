/*
 * Caches AdOverlay objects as JSON rows, copying the aid and the overlay's type into the aid and
 * modetype columns so rows can be selected by ad id or by type. Queries and deletes come in pairs:
 * one matches a type with =, the other excludes it with !=. Each builds a WHERE string and passes
 * it to a BaseDao helper with TABLE_NAME. Any database version change drops and recreates the
 * table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.ad.api.AdOverlay;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class AdScreenOverlayDao extends BaseDao {
    private static AdScreenOverlayDao instance = null;
    public static final String TABLE_NAME = "TbAdScreenOverlay";
    public static final String TABLE_SCHEMA= "(" +
            "id INTEGER primary key autoincrement, " +
            "aid INTEGER, " +
            "modetype INTEGER, " +
            "data TEXT )";
    public static AdScreenOverlayDao Instance() {
        if (instance == null) {
            instance = new AdScreenOverlayDao();
        }

        return instance;
    }

    private AdScreenOverlayDao() {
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
            // The cast comes first, so an argument that is not an AdOverlay throws before anything
            // is put, and values stays empty.
            AdOverlay overlay = (AdOverlay)obj;
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            // A null aid or type is stored as 0 in its column.
            values.put("aid", overlay.getAid() == null ? 0L : overlay.getAid());
            values.put("modetype", overlay.getType() == null ? 0 : overlay.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(AdOverlay overlay){
        return insertObj(TABLE_NAME, overlay);
    }

    public synchronized int  update(AdOverlay overlay){

        // Matches on aid and modetype together, so an overlay whose type has changed does not
        // match its old row.
        String exp = "aid=" + overlay.getAid() + " AND modetype=" + overlay.getType();
        return update(TABLE_NAME, exp, null, overlay);
    }

    public List<AdOverlay> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, AdOverlay.class);
    }

    public List<AdOverlay> queryListByType(int type) {
        String exp = "modetype = " + type;
        return queryList(TABLE_NAME, exp, null, null, null, AdOverlay.class);
    }

    public List<AdOverlay> queryListWithoutType(int type) {
        // Returns every overlay whose modetype differs from type, the complement of
        // queryListByType.
        String exp = "modetype != " + type;
        return queryList(TABLE_NAME, exp, null, null, null, AdOverlay.class);
    }

    public synchronized int insertList(List<AdOverlay> infoList) {
        return insertList(TABLE_NAME, infoList);
    }

    public synchronized int deleteByType(int type) {
        String exp = "modetype = " + type;
        return delete(TABLE_NAME, exp, null);
    }

    public synchronized int deleteWithoutTye(int type) {
        String exp = "modetype != " + type;
        return delete(TABLE_NAME, exp, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Selects by aid alone and returns one AdOverlay, even when several rows share that aid with
     * different modetypes.
     */
    public synchronized AdOverlay query(int aid){
        String exp = "aid=" + aid;
        return query(TABLE_NAME, exp, null, null, AdOverlay.class);
    }
}
