/*
 * Stores the stickers of the recommended categories in TbBPStickerRecommendItem. It is kept apart
 * from the store's sticker table, and rows are keyed by sid and recoScId with the sticker as JSON.
 * A sticker can be read alone by sid, or with its recommended category in insertion order. One
 * category's stickers can be replaced by deleting on recoScId and inserting again. All methods are
 * synchronized on the one shared instance.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.authoring.api.AuthoringSticker;

import java.util.List;

/** Stickers of the recommended categories, keyed by sid and by their category (recoScId). */
public class StickerRecommendItemDao extends BPBaseDao {
    private static final String TABLE = "TbBPStickerRecommendItem";
    private static StickerRecommendItemDao instance;

    public static synchronized StickerRecommendItemDao Instance() {
        if (instance == null) {
            instance = new StickerRecommendItemDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, sid LONG, recoScId LONG, data TEXT)");
    }

    @Override
    protected void dropTables(SQLiteDatabase db) {
        dropTable(db, TABLE);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        AuthoringSticker sticker = (AuthoringSticker) obj;
        values.put("sid", lv(sticker.getSid()));
        // Only the recommended category id is stored as a column. The store's ssId and scId stay
        // inside the JSON.
        values.put("recoScId", lv(sticker.getRecoScId()));
        putData(values, sticker);
    }

    public synchronized AuthoringSticker querySticker(long sid) {
        // If one sid is stored under several recommended categories, a single row comes back.
        return query(TABLE, "sid=?", args(sid), null, AuthoringSticker.class);
    }

    public synchronized List<AuthoringSticker> queryStickersWithRecScid(long recoScId) {
        return queryList(TABLE, "recoScId=?", args(recoScId), "_id", null, AuthoringSticker.class);
    }

    public synchronized int insertStickers(List<AuthoringSticker> list) {
        return insertList(TABLE, list);
    }

    public synchronized int deleteStickersWithCid(long recoScId) {
        // Despite the method's name, this deletes by recommended category id.
        return delete(TABLE, "recoScId=?", args(recoScId));
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE);
    }
}
