/*
 * Caches user messages in the SQLite table TbLocalUserMsg, with the full UserMsg as Gson JSON in
 * data and selected fields copied into their own columns. Only messages whose local flag is above
 * 0 are returned by the list queries. For those local messages the autoincrement row id doubles as
 * mid. afterInsertObj writes it back after an insert, and afterDataFromCursor restores it on each
 * read, which lets update and query address a local row by id.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class LocalUserMsgDao extends BaseDao {
    private static LocalUserMsgDao instance;

    public static LocalUserMsgDao Instance(){
        if(instance == null){
            instance = new LocalUserMsgDao();
        }
        return instance;
    }

    public static final String TABLE_NAME = "TbLocalUserMsg";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
            + "mid LONG, local INTEGER, uid LONG, gid LONG, actId LONG, "
            + "createTime LONG, updateTime LONG, groupType INTEGER, msgType INTEGER, "
            + "status INTEGER, data TEXT )";


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // Unlike the other tables, null fields are left out of values rather than written as 0;
        // only local is always written, defaulting to 0.
        try {
            Gson gson = GsonUtil.createGson();
            String data = gson.toJson(obj);
            UserMsg userMsg = (UserMsg)obj;

            values.put("data", data);
            if (userMsg.getMid() != null) {
                values.put("mid", userMsg.getMid());
            }

            if (userMsg.getUid() != null) {
                values.put("uid", userMsg.getUid());
            }
            if (userMsg.getGid() != null) {
                values.put("gid", userMsg.getGid());
            }
            if (userMsg.getGroupType() != null) {
                values.put("groupType", userMsg.getGroupType());
            }
            if (userMsg.getMsgType() != null) {
                values.put("msgType", userMsg.getMsgType());
            }
            if (userMsg.getStatus() != null) {
                values.put("status", userMsg.getStatus());
            }
            if(userMsg.getCreateDate() != null){
                values.put("createTime", userMsg.getCreateDate().getTime());
            }
            if(userMsg.getUpdateTime() != null){
                values.put("updateTime", userMsg.getUpdateTime());
            }
            values.put("local", userMsg.getLocal()==null?0:userMsg.getLocal());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * A starting version of 58 or above keeps the messages; for example, 57 leaves i at 57, not
     * 71, so the table is dropped and rebuilt empty.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // versions from 58 on keep the table, older ones recreate it
        int i = oldVer;
        if(oldVer >= 58){
            i = 71;
        }
        if (i != 71) {
            dropTable(sqLiteDatabase, TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int delete(long id){
        return delete(TABLE_NAME, "id=" + id , null);
    }

    public synchronized int insert(UserMsg parent){
        return insertObj(TABLE_NAME, parent);
    }

    /**
     * Returns only local messages (local > 0), in insertion order by row id.
     */
    public synchronized ArrayList<UserMsg> queryList(){
        return queryList(TABLE_NAME, "local > 0", null, "id ASC"
                , null, UserMsg.class);
    }

    public synchronized ArrayList<UserMsg> queryList(int groupType, long gid){
        return queryList(TABLE_NAME, "local > 0 AND groupType=" + groupType + " AND gid=" + gid
                , null, "id ASC", null, UserMsg.class);
    }

    /**
     * Targets the row whose id equals the message's mid, which holds for local messages because
     * their mid was set from the row id; a null mid becomes id=0.
     */
    public synchronized int update(UserMsg userMsg){
        return update(TABLE_NAME, "id=" + (userMsg.getMid() == null ? 0 : userMsg.getMid())
                , null, userMsg);
    }

    public synchronized UserMsg query(long id){
        UserMsg userMsg = query(TABLE_NAME, "id=" + id,
                null, null, UserMsg.class);
        return userMsg;
    }

    @Override
    protected void afterInsertObj(Object obj, long id) {
        // Copies the given row id into mid for local messages only; non-local messages keep the
        // mid they already carry.
        UserMsg userMsg = (UserMsg)obj;
        if(isLocal(userMsg)){
            userMsg.setMid(id);
        }
    }

    @Override
    protected void afterDataFromCursor(Cursor cursor, Object obj) {
        UserMsg userMsg = (UserMsg)obj;
        if(isLocal(userMsg)){
            // Reads the row's id column so that a loaded local message gets the same mid it was
            // given on insert.
            long mid = (long)cursor.getInt(cursor.getColumnIndex("id"));
            userMsg.setMid(mid);
        }
    }

    /**
     * True only for a non-null message whose local value is set and greater than 0; a null
     * message, or a null or non-positive local, gives false.
     */
    public static boolean isLocal(UserMsg userMsg){
        if(userMsg != null){
            Integer local = userMsg.getLocal();
            if(local != null && local > 0){
                return true;
            }
        }else{
            return false;
        }

        return false;
    }
}
