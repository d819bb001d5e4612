/*
 * Stores user records in a local SQLite table as Gson JSON, with a uid column for matching. It is
 * a lazily created singleton built on BaseDao helpers. insert adds a row, while update, delete and
 * query all select rows by uid, so update rewrites every row that shares that uid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.util.GsonUtil;

public class UserDao extends BaseDao{
    public static final String TABLE_NAME = "TbUser";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," +
            " uid INTEGER, " +
            "data TEXT" +
            " )";

    private static UserDao instance;

    public static UserDao Instance(){
        if(instance == null)
            instance = new UserDao();
        return instance;
    }

    private UserDao(){}

    public void onCreate(SQLiteDatabase db){
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // versions from 9 on keep the table; older ones recreate it
        if (oldVersion >= 9) {
            // Every version from 9 on is mapped onto 71, so the check below keeps the table. For
            // example, oldVersion 5 stays 5, and the table is dropped and rebuilt empty.
            oldVersion = 71;
        }
        if(oldVersion != 71){
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues cv) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            // uid comes from getUID() of the UserData, and this is the column that update, delete
            // and query match on.
            cv.put("uid", ((UserData) obj).getUID());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(UserData user){
        return insertObj(TABLE_NAME, user);
    }

    /**
     * The row to replace is found by the user's own uid, so the object must carry the same uid it
     * was inserted with.
     */
    public synchronized int update(UserData user){
        String selection = "uid=" + user.getUID();
        return update(TABLE_NAME, selection, null, user);
    }

    public synchronized  void delete(long uid){
        delete(TABLE_NAME, "uid=" + uid, null);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    public synchronized UserData query(long uid){
        return (UserData)query(TABLE_NAME, "uid=" + uid, null, null, UserData.class);
    }
}
