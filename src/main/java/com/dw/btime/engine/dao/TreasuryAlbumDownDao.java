/*
 * Tracks albums downloaded for offline play in TbTreasuryAlbumDown. Each row copies the album's
 * albId and download state into columns and keeps the whole TreasuryAlbumItem as JSON. Insert,
 * update, delete and single lookups all go by albId. queryUnDownAlbums filters on the stored
 * downState to find albums whose download has not finished.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;

/**
 * Albums the user downloads for offline play.
 */
public class TreasuryAlbumDownDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryAlbumDown";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, albId INTEGER, downState INTEGER, data TEXT)";

    private static TreasuryAlbumDownDao instance;

    public static TreasuryAlbumDownDao Instance() {
        if (instance == null) {
            instance = new TreasuryAlbumDownDao();
        }
        return instance;
    }

    private TreasuryAlbumDownDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // data always gets the JSON of the object passed in, but albId and downState are filled
        // only for a TreasuryAlbumItem.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof TreasuryAlbumItem)) {
            return;
        }
        TreasuryAlbumItem o = (TreasuryAlbumItem) obj;
        values.put("albId", o.albId);
        // downState must be written on every save, since queryUnDownAlbums filters on this column
        // rather than on the JSON.
        values.put("downState", o.downState);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertAlbum(TreasuryAlbumItem item) {
        return insertObj(TABLE_NAME, item);
    }

    public synchronized int updateAlbum(TreasuryAlbumItem item) {
        if (item == null) {
            return 0;
        }
        // The update rewrites downState as well, so a changed item.downState immediately moves the
        // album in or out of queryUnDownAlbums.
        return update(TABLE_NAME, "albId=?", args(item.albId), item);
    }

    public synchronized int deleteAlbum(int albId) {
        return delete(TABLE_NAME, "albId=?", args(albId));
    }

    public synchronized TreasuryAlbumItem queryAlbum(int albId) {
        // If the same albId were stored twice, only one item would be returned.
        return query(TABLE_NAME, "albId=?", args(albId), null, TreasuryAlbumItem.class);
    }

    public synchronized ArrayList<TreasuryAlbumItem> queryAlbums() {
        return queryList(TABLE_NAME, null, null, "id ASC", null, TreasuryAlbumItem.class);
    }

    /** Albums whose download is not done (downState other than TreasuryMgr.DownloadState.DONE). */
    public synchronized ArrayList<TreasuryAlbumItem> queryUnDownAlbums() {
        // Any state other than DONE counts, so both waiting and running downloads are listed.
        return queryList(TABLE_NAME, "downState<>?", args(TreasuryMgr.DownloadState.DONE), "id ASC", null, TreasuryAlbumItem.class);
    }
}
