/*
 * Keeps a local SQLite list of audio items for download. Each TreasuryAudioItem is stored as Gson
 * JSON, with its audioId, albumId, download state and download time copied into columns. It is a
 * lazily created singleton built on BaseDao helpers. Items are found, updated and deleted by
 * audioId, and listed by newest updateTime, optionally filtered by album or selected by positive
 * status. Its upgrade keeps the data when the old schema version is recent enough.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class TreasuryMusicDownDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryMusicDown";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
            + " audioId INTEGER, "
            + "albumId INTEGER, "
            + "updateTime LONG, "
            + "status INTEGER, "
            + "data TEXT"
            + " )";
    private static TreasuryMusicDownDao instance;

    public static TreasuryMusicDownDao Instance() {
        if (instance == null)
            instance = new TreasuryMusicDownDao();
        return instance;
    }

    private TreasuryMusicDownDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // versions from 17 on keep the table; older ones recreate it
        if (oldVersion >= 17) {
            // Mapping every recent version onto 71 makes the check below skip the rebuild. For
            // example, oldVersion 20 becomes 71 and the table is kept, while oldVersion 12 stays
            // 12 and the table is dropped and rebuilt empty.
            oldVersion = 71;
        }
        if (oldVersion != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues cv) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            // The data column is set before the cast, so a failed cast leaves only data in the row
            // values.
            TreasuryAudioItem audio = (TreasuryAudioItem) obj;
            if (audio != null) {
                cv.put("audioId", audio.audId);
                cv.put("albumId", audio.albumId);
                // status and updateTime come from the item's downState and downTime;
                // queryUnDownMusics filters on status, and the list queries sort on updateTime.
                cv.put("status", audio.downState);
                cv.put("updateTime", audio.downTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertMusic(TreasuryAudioItem playItem) {
        return insertObj(TABLE_NAME, playItem);
    }

    public synchronized List<TreasuryAudioItem> queryMusics() {
        return (List<TreasuryAudioItem>) queryList(TABLE_NAME, null, null,
                "updateTime desc", null, TreasuryAudioItem.class);
    }

    public synchronized List<TreasuryAudioItem> queryUnDownMusics() {
        // Returns the rows whose stored downState is greater than zero, in no set order, since no
        // sort is given.
        return (List<TreasuryAudioItem>) queryList(TABLE_NAME, "status>0", null,
                null, null, TreasuryAudioItem.class);
    }


    public synchronized List<TreasuryAudioItem> queryMusicsByAlbumId(int albumId) {
        String selection = "albumId=" + albumId;
        return (List<TreasuryAudioItem>) queryList(TABLE_NAME, selection, null,
                "updateTime desc", null, TreasuryAudioItem.class);
    }

    public synchronized TreasuryAudioItem queryMusic(int audioId) {
        String selection = "audioId=" + audioId;
        return (TreasuryAudioItem) query(TABLE_NAME, selection, null, null, TreasuryAudioItem.class);
    }

    public synchronized int updateMusic(TreasuryAudioItem playItem) {
        // Every row with this audioId is rewritten, so if one audio was inserted several times,
        // all of its rows get the same new values.
        String selection = "audioId=" + playItem.audId;
        return update(TABLE_NAME, selection, null, playItem);
    }

    public synchronized void deleteMusic(int audioId) {
        delete(TABLE_NAME, "audioId=" + audioId, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
