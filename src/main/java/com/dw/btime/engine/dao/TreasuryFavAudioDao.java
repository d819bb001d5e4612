/*
 * Stores a user's favourite audio entries in a local SQLite table, one row per audio holding its
 * Gson JSON plus uid, albumId, audioId and refreshTime columns used for matching. It is a lazily
 * created singleton built on the inherited BaseDao helpers. The insert and update methods first
 * copy the caller's userId and refreshTime into fields, which objectToContentValues then reads
 * while turning each LibAudio into a row. Lookups, updates and deletes match on uid, albumId and
 * audioId, so a missing album id is replaced by DEFAULT_ALBUMID both when writing and when
 * matching.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class TreasuryFavAudioDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryFavAudio";
    /**
     * Album id written for audios that have none, so their rows can still be matched on albumId;
     * updateAudio uses the same value when the album id is null.
     */
    public static final int DEFAULT_ALBUMID = -200;
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
            + "uid LONG, "
            + "albumId INTEGER, "
            + "audioId INTEGER, "
            + "refreshTime LONG, "
            + "data TEXT"
            + " )";
    private static TreasuryFavAudioDao instance;
    /**
     * Per-call values read by objectToContentValues. The methods that set them are synchronized,
     * so one caller's values are not mixed into another caller's rows.
     */
    private long userId;
    private long refreshTime;

    public static TreasuryFavAudioDao Instance() {
        if(instance == null)
            instance = new TreasuryFavAudioDao();
        return instance;
    }

    private TreasuryFavAudioDao(){}

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, discarding the stored
        // favourites.
        if(oldVersion != newVersion){
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues cv){
        try{
            LibAudio audio = (LibAudio)obj;
            if(audio.getId() != null){
                cv.put("audioId", audio.getId());
            }else{
                cv.put("audioId", 0);
            }
            // The album id is set on the object before it is serialised, so both the stored JSON
            // and the albumId column carry -200 for an audio with no album; the caller's LibAudio
            // is changed as well.
            if (audio.getAlbumId() == null) {
                audio.setAlbumId(DEFAULT_ALBUMID);
            }
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("uid", userId);
            cv.put("data", data);
            cv.put("albumId", audio.getAlbumId());
            cv.put("refreshTime", refreshTime);
        }catch(Exception e){

        }
    }

    public synchronized int insertAudio(long userId, LibAudio audio, long refreshTime){
        this.userId = userId;
        this.refreshTime = refreshTime;
        return insertObj(TABLE_NAME, audio);
    }

    public synchronized int insertAudios(long userId, List<LibAudio> audios, long refreshTime){
        this.userId = userId;
        this.refreshTime = refreshTime;
        return insertList(TABLE_NAME, audios);
    }

    public synchronized LibAudio queryFavAudio(long userId, int albumId, int audioId){
        String selection = "albumId=" + albumId + " AND audioId=" + audioId + " AND uid=" + userId;
        return (LibAudio)query(TABLE_NAME, selection, null, null, LibAudio.class);
    }

    public synchronized List<LibAudio> queryFavAudios(long userId){
        return (List<LibAudio>)queryList(TABLE_NAME, "uid=" + userId, null, null, null, LibAudio.class);
    }

    /**
     * The row is matched on the given id as audioId, not on audio.getId(). For example, a null
     * album id with id 7 and user 3 gives "albumId=-200 AND audioId=7 AND uid=3".
     */
    public synchronized int updateAudio(long userId, LibAudio audio, int id, long refreshTime){
        int albumId = DEFAULT_ALBUMID;
        if(audio.getAlbumId() != null){
            albumId = audio.getAlbumId();
        }
        this.userId = userId;
        String where = "albumId=" + albumId + " AND audioId=" + id + " AND uid=" + userId;
        this.refreshTime = refreshTime;
        return update(TABLE_NAME, where, null, audio);
    }

    public synchronized int removeAudio(long userId, int albumId, int audioId){
        String where = "uid=" + userId + " AND audioId=" + audioId + " AND albumId=" + albumId;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }
}
