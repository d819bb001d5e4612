/*
 * Caches AdBanner objects as JSON rows tagged with aid, cid and type, so banners can be read or
 * cleared by type and cid. The cid is not taken from the banner. insert and insertList store the
 * caller's cid in an instance field first, and objectToContentValues copies that field into every
 * row, so the field must be set before the objects are serialized.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AdBannerDao extends BaseDao {
    private static AdBannerDao instance = null;
    public static final String TABLE_NAME = "TbAdBanner";
    public static final String TABLE_SCHEMA= "(" +
            "id INTEGER primary key autoincrement, " +
            "aid INTEGER, " +
            "cid INTEGER, " +
            "type INTEGER, " +
            "data TEXT )";
    /**
     * Holds the cid of the insert in progress; insert and insertList write it, and only
     * objectToContentValues reads it.
     */
    private int cid;
    /**
     * Set to true once onUpgrade has rebuilt the table; nothing in this class clears it.
     */
    public static boolean hasUpdated = false;
    public static AdBannerDao Instance() {
        if (instance == null) {
            instance = new AdBannerDao();
        }

        return instance;
    }

    private AdBannerDao() {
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
        // Any version change, up or down, discards every cached banner instead of migrating it.
        dropTable(db, TABLE_NAME);
        onCreate(db);
        hasUpdated = true;
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            AdBanner info = ((AdBanner) obj);
            // A null aid or type is stored as 0, so queryBanners with type 0 also returns banners
            // whose type was missing.
            if (info.getAid() != null) {
                values.put("aid", info.getAid());
            } else {
                values.put("aid", 0);
            }
            values.put("cid", cid);
            if (info.getType() != null) {
                values.put("type", info.getType());
            } else {
                values.put("type", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<AdBanner> infoList, int cid) {
        this.cid = cid;
        return insertList(TABLE_NAME, infoList);
    }

    public synchronized int insert(AdBanner info, int cid) {
        this.cid = cid;
        return insertObj(TABLE_NAME, info);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized void deleteAll(int type, int cid) {
        String exp = "type=" + type + " AND cid=" + cid;
        delete(TABLE_NAME, exp, null);
    }

    public synchronized ArrayList<AdBanner> queryBanners(int type, int cid) {
        String exp = "cid=" + cid + " AND type=" + type;
        return queryList(TABLE_NAME, exp, null, null, null, AdBanner.class);
    }
}
