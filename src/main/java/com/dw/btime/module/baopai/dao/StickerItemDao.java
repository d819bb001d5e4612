/*
 * Stores stickers in TbBPStickerItem. Each row indexes a sticker by its sid, its series (ssId) and
 * its category (scId), and keeps the full sticker as JSON. A sticker can be read alone by sid or
 * read with its series in insertion order. Rows can be removed by series, by category or all at
 * once, so one series or category can be refreshed without touching the rest. All methods are
 * synchronized on the one shared instance.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.authoring.api.AuthoringSticker;

import java.util.List;

/** Stickers of the store's series, keyed by sid, series (ssId) and category (scId). */
public class StickerItemDao extends BPBaseDao {
    private static final String TABLE = "TbBPStickerItem";
    private static StickerItemDao instance;

    public static synchronized StickerItemDao Instance() {
        if (instance == null) {
            instance = new StickerItemDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, sid LONG, ssId LONG, scId LONG, data TEXT)");
    }

    @Override
    protected void dropTables(SQLiteDatabase db) {
        dropTable(db, TABLE);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        AuthoringSticker sticker = (AuthoringSticker) obj;
        // All three ids are copied to their own columns, because the lookups and deletes below
        // filter on them.
        values.put("sid", lv(sticker.getSid()));
        values.put("ssId", lv(sticker.getSsId()));
        values.put("scId", lv(sticker.getScId()));
        putData(values, sticker);
    }

    public synchronized AuthoringSticker queryStikcer(long sid) {
        // If more than one row has this sid, for example the same sticker saved under two series,
        // only one row comes back.
        return query(TABLE, "sid=?", args(sid), null, AuthoringSticker.class);
    }

    public synchronized List<AuthoringSticker> queryStickersWithSsid(long ssId) {
        return queryList(TABLE, "ssId=?", args(ssId), "_id", null, AuthoringSticker.class);
    }

    public synchronized int insertStickers(List<AuthoringSticker> list) {
        return insertList(TABLE, list);
    }

    public synchronized int deleteStickersWithSsid(long ssId) {
        return delete(TABLE, "ssId=?", args(ssId));
    }

    /**
     * This removes the stickers of every series in the category at once.
     */
    public synchronized int deleteStickersWithScid(long scId) {
        return delete(TABLE, "scId=?", args(scId));
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE);
    }
}
