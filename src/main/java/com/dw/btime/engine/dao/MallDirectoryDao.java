/*
 * Caches MallDirectory objects in TbMallDirectory as Gson JSON, with the directory id copied into
 * did for lookups. Lists are written whole and read back either all together or one at a time by
 * did, through BaseDao helpers. Each public method holds the lock of the one shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.mall.api.MallDirectory;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MallDirectoryDao extends BaseDao{
    private static MallDirectoryDao instance;

    public static MallDirectoryDao Instance(){
        if(instance == null){
            instance = new MallDirectoryDao();
        }
        return instance;
    }

    private MallDirectoryDao(){

    }

    public static final String TABLE_NAME = "TbMallDirectory";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, did LONG, data TEXT )";

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase,TABLE_NAME,TABLE_SCHEMA);
    }

    /**
     * A version change of any size clears the cached directories by dropping and recreating the
     * table.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        if (oldVer != newVer) {
            dropTable(sqLiteDatabase, TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            MallDirectory mallDirectory=(MallDirectory)obj;
            // A null did is stored as 0, so queryDirectory finds such a row only when asked for
            // did 0.
            if(mallDirectory.getDid()!=null){
                values.put("did", mallDirectory.getDid());
            }else{
                values.put("did",0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertDirectories(List<MallDirectory> directories) {
        return insertList(TABLE_NAME, directories);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized ArrayList<MallDirectory> queryDirectories() {
        return queryList(TABLE_NAME, null,
                null, null, null, MallDirectory.class);
    }

    /**
     * Returns the directory stored under this did, read back from its JSON through the base query
     * helper.
     */
    public synchronized MallDirectory queryDirectory(long did) {
        return query(TABLE_NAME, "did=" + did,
                null, null, MallDirectory.class);
    }
}
