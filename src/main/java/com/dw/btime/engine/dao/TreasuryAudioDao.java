/*
 * Caches library album audios in TbTreasuryAudio. Each row stores the audio's id, the album it was
 * saved under, a write timestamp and the LibAudio as JSON. The album is not read from the audio.
 * The insert and update methods park albumId in an instance field, and objectToContentValues
 * copies it into each row. That same method stamps time with the current clock, so
 * queryRefreshTime can report when an album was last written.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Audios of library albums, by album.
 */
public class TreasuryAudioDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryAudio";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, albumId INTEGER, audioId INTEGER, time LONG, data TEXT)";

    private static TreasuryAudioDao instance;

    public static TreasuryAudioDao Instance() {
        if (instance == null) {
            instance = new TreasuryAudioDao();
        }
        return instance;
    }

    private TreasuryAudioDao() {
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
        // data always gets the JSON of the object passed in, but the other columns are filled only
        // for a LibAudio.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof LibAudio)) {
            return;
        }
        LibAudio o = (LibAudio) obj;
        values.put("audioId", iv(o.getId()));
        // albumId holds whatever the calling method set just before the write.
        values.put("albumId", albumId);
        // Every insert and update restamps time, so it records the latest write rather than the
        // first.
        values.put("time", System.currentTimeMillis());
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    private int albumId;

    /**
     * Sets the album field that objectToContentValues reads, then inserts the audio. Its callers
     * hold the lock while it runs.
     */
    private int put(LibAudio audio, int albumId) {
        this.albumId = albumId;
        return insertObj(TABLE_NAME, audio);
    }

    public synchronized int insertAudio(LibAudio audio, int albumId) {
        return put(audio, albumId);
    }

    public synchronized int insertAudios(List<LibAudio> list, int albumId) {
        this.albumId = albumId;
        return insertList(TABLE_NAME, list);
    }

    public synchronized int updateAudio(LibAudio audio, int albumId, int audioId) {
        // Setting the field first makes the rewritten albumId column keep the same album as the
        // filter.
        this.albumId = albumId;
        return update(TABLE_NAME, "albumId=? AND audioId=?", args(albumId, audioId), audio);
    }

    public synchronized LibAudio queryAudio(int albumId, int audioId) {
        return query(TABLE_NAME, "albumId=? AND audioId=?", args(albumId, audioId), null, LibAudio.class);
    }

    public synchronized ArrayList<LibAudio> queryAudios(int albumId) {
        return queryList(TABLE_NAME, "albumId=?", args(albumId), "id ASC", null, LibAudio.class);
    }

    /** When the album's audios were last stored, 0 when never. */
    public synchronized long queryRefreshTime(int albumId) {
        // MAX picks the newest write in the album. If audios were stored at 1000 and 2000 ms, the
        // result is 2000.
        return queryLong("SELECT MAX(time) FROM " + TABLE_NAME + " WHERE albumId=?", args(albumId), 0);
    }

    public synchronized int deteleByAlbumId(int albumId) {
        // Removes every audio of the album, which also resets what queryRefreshTime reports for
        // it.
        return delete(TABLE_NAME, "albumId=?", args(albumId));
    }
}
